// Stand-in for the in-store scan SDK's listener manager: keeps the registered listeners (weakly)
// and calls each of them on the main thread.
package com.nortafen.m2m.internal;

import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.M2MListenerInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.json.JSONObject;

public class M2MListenerManager implements M2MListenerInterface {
    public final Set<M2MListenerInterface> listeners = Collections.newSetFromMap(new WeakHashMap<>());
    public String currentEventType;
    public String impressionId;

    public void register(M2MListenerInterface listener) {
        if (listener == null) return;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unregister(M2MListenerInterface listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setCurrentEventType(String currentEventType) {
        this.currentEventType = currentEventType;
    }

    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }

    public void engagementPreloaded() {
    }

    public final void callListeners(Consumer<M2MListenerInterface> call) {
        final List<M2MListenerInterface> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (M2MListenerInterface listener : copy) {
                call.accept(listener);
            }
        });
    }

    @Override public void engagementDismissed() { callListeners(M2MListenerInterface::engagementDismissed); }
    @Override public void engagementNotAvailable() { callListeners(M2MListenerInterface::engagementNotAvailable); }
    @Override public void engagementReceived() { callListeners(M2MListenerInterface::engagementReceived); }
    @Override public void engagementShowing() { callListeners(M2MListenerInterface::engagementShowing); }
    @Override public void onAvailableOpps(JSONObject availableOpps) {
        callListeners(l -> l.onAvailableOpps(availableOpps));
    }
    @Override public void onDetection(JSONObject detectedEntity) { callListeners(l -> l.onDetection(detectedEntity)); }
    @Override public void onError(JSONObject errorJson) { callListeners(l -> l.onError(errorJson)); }
    @Override public void onM2MServiceStopped() { callListeners(M2MListenerInterface::onM2MServiceStopped); }
    @Override public void onM2mDecisionWithData(JSONObject decision) {
        callListeners(l -> l.onM2mDecisionWithData(decision));
    }
    @Override public void onStartM2MService() { callListeners(M2MListenerInterface::onStartM2MService); }
}

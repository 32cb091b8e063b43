/*
 * Keeps one shared SoundPool holding six bundled sound effects, keyed by raw resource id, and
 * plays them at the device's current music-stream volume. Activities call requestLoadSFX and
 * requestUnloadSFX to reference-count the pool by their simple class name. The first registration
 * builds the pool and loads the sounds, and removing the last registration releases it. playSound
 * looks the resource id up in soundIdMap. If nothing has loaded the pool yet, playSound builds it
 * itself and plays the requested sound from the load-complete listener. The named play methods
 * only choose a resource id.
 */
package com.belrolio.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belrolio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Plays the library's sound effects.
 */
public class AudioUtil {
    /**
     * Holds the simple class names of activities currently using the pool; its size acts as the
     * reference count, and a name may appear more than once.
     */
    public static ArrayList requestNames = new ArrayList();
    /**
     * Maps a raw resource id to the SoundPool sample id returned by load; it is null whenever the
     * pool has been released.
     */
    public static HashMap soundIdMap;
    public static SoundPool soundPool;

    private AudioUtil() {
    }

    /**
     * Builds a debug listing with one registered name per line, prefixed by its index, e.g. "0
     * MainActivity, ".
     */
    public static String describeRequests() {
        String str = "The full request names are: \n";

        if (requestNames != null) {
            for (int i = 0; i < requestNames.size(); i++) {
                str += i + " " + (String) requestNames.get(i) + ", \n ";
            }
        } else {
            str += " null names!";
        }

        return str;
    }

    /**
     * Uses game usage with sonification content; the builder's default of one simultaneous stream
     * applies.
     */
    public static SoundPool createSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        return new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    public static SoundPool createDefaultSoundPool() {
        return createSoundPool();
    }

    /**
     * Starts an asynchronous load for each bundled effect and returns the map immediately; a
     * sample can be played only after SoundPool reports its load complete.
     */
    public static HashMap loadSounds(SoundPool soundPool, Context context) {
        HashMap map = new HashMap();
        ArrayList rawResIdList = new ArrayList();

        rawResIdList.add(R.raw.krmlib_cartoon_big_win);
        rawResIdList.add(R.raw.krmlib_explosion_prize);
        rawResIdList.add(R.raw.krmlib_small_success);
        rawResIdList.add(R.raw.krmlib_tropical_reward);
        rawResIdList.add(R.raw.krmlib_try_again);
        rawResIdList.add(R.raw.krmlib_victory);

        for (int i = 0; i < rawResIdList.size(); i++) {
            Integer rawResId = (Integer) rawResIdList.get(i);

            int soundId = soundPool.load(context, rawResId, 1);
            map.put(rawResId, soundId);
        }

        return map;
    }

    public static void playSound(int id, Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Volume is the fraction of the music stream's maximum, e.g. level 7 of 15 gives about
            // 0.47.
            float volume = (float) streamVolume / (float) maxVolume;

            // Load lazily if nothing has requested the sounds yet
            if (soundPool == null && soundIdMap == null) {
                soundPool = createDefaultSoundPool();
                final int requestedId = id;
                final float requestedVolume = volume;
                // Loads finish asynchronously, so playing at once would fail. This listener fires
                // once per loaded sample and plays only the sample whose id matches the requested
                // resource, at the volume captured now.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                        Object wanted = soundIdMap != null ? soundIdMap.get(requestedId) : null;
                        if (status == 0 && wanted != null && (Integer) wanted == sampleId) {
                            pool.play(sampleId, requestedVolume, requestedVolume, 1, 0, 1f);
                        }
                    }
                });
                // The listener reads soundIdMap when it fires, so it matches against the map
                // assigned here; the return skips the direct play below because the sample is not
                // ready yet.
                soundIdMap = loadSounds(soundPool, context);
                return;
            }
            // If the id has no entry, unboxing null throws; the empty catch below swallows it, so
            // the caller never sees a failure.
            int soundId = (Integer) soundIdMap.get(id);

            soundPool.play(soundId, volume, volume, 1, 0, 1f);
        } catch (Exception e) {

        }
    }

    public static void playInviteWelcomeNotice(Context context) {
        // Several notices share one effect; the explosion prize sound also serves the karma play
        // and scratcher reward notices.
        playSound(R.raw.krmlib_explosion_prize, context);
    }

    public static void playNewRewardNotice(Context context) {
        playSound(R.raw.krmlib_tropical_reward, context);
    }

    public static void playReceiveKarmaPlayNotice(Context context) {
        playSound(R.raw.krmlib_explosion_prize, context);
    }

    public static void playRedeemSuccess(Context context) {
        playSound(R.raw.krmlib_small_success, context);
    }

    public static void playRewardLevelNotice(Context context) {
        playSound(R.raw.krmlib_cartoon_big_win, context);
    }

    public static void playScratcherRewardNotice(Context context) {
        playSound(R.raw.krmlib_explosion_prize, context);
    }

    public static void playScratcherRewardZero(Context context) {
        playSound(R.raw.krmlib_try_again, context);
    }

    public static void playShowBadge(Context context) {
        playSound(R.raw.krmlib_victory, context);
    }

    public static void playVipNotice(Context context) {
        playSound(R.raw.krmlib_cartoon_big_win, context);
    }

    /**
     * Registers the activity and loads the SFX on the first request.
     */
    public static void requestLoadSFX(Activity target) {
        // Each call appends the name, even if it is already present. Only the call that makes the
        // list size 1 rebuilds the pool, and it first releases any pool left over from playSound's
        // lazy path.
        try {
            String name = target.getClass().getSimpleName();

            requestNames.indexOf(name);
            requestNames.add(name);

            if (requestNames.size() == 1) {
                if (soundPool != null) {
                    soundPool.release();
                }
                soundPool = createDefaultSoundPool();
                soundIdMap = loadSounds(soundPool, target);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unregisters the activity and unloads the SFX once no activity needs them.
     */
    public static void requestUnloadSFX(Activity target) {
        try {
            String name = target.getClass().getSimpleName();
            // remove(Object) drops one occurrence, so an activity registered twice must unregister
            // twice before the pool is freed.
            boolean isSuccess = requestNames.remove(name);

            if (requestNames.size() == 0) {
                // Each sample is unloaded before release; both fields are then nulled so the next
                // playSound or first requestLoadSFX recreates them.
                Set<Map.Entry<Integer, Integer>> set = soundIdMap.entrySet();
                for (Map.Entry<Integer, Integer> entry : set) {
                    Integer soundId = entry.getValue();
                    soundPool.unload(soundId);
                }

                soundPool.release();
                soundPool = null;
                soundIdMap = null;
            }

            if (isSuccess == false) {
                String str = "Failed to unload: " + name + " \n";
                str += describeRequests();

                throw new Exception(str);
            }
        } catch (Exception e) {

        }
    }
}

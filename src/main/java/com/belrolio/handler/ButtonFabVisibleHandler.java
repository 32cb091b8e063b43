/*
 * Hides an extended floating button when a scrolled list reaches a given bottom position, and
 * shows it again when the list scrolls elsewhere; each change runs after a short delay on a shared
 * timer. Two flags gate the work: fabHidden decides whether a show is posted, and canToggle
 * decides whether a hide is posted. The animation callbacks reset these flags when each change
 * completes. When scrolling stops, the button is shown at once and neither flag changes.
 */
package com.belrolio.handler;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.belrolio.widget.TimerDelay;

public class ButtonFabVisibleHandler
{
    private TimerDelay timer = new TimerDelay();
    private boolean fabHidden = true;
    private boolean canToggle = true;

    /**
     * atBottomPos is compared for equality with the last visible position, so for a 20-item list
     * pass 19 to hide the button only when the final item is on screen.
     */
    public void onScrolled(LinearLayoutManager layoutManager, final ExtendedFloatingActionButton fab, boolean isScrolling, int atBottomPos)
    {
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (isScrolling)
        {
            if(lastVisibleItem == atBottomPos)
            {
                if(canToggle)
                {
                    // Cleared so that repeated scroll events at the bottom post only one hide;
                    // onHidden sets it back once the hide animation finishes.
                    canToggle = false;

                    fabHidden = true;
                    timer.stopTimer();
                    // The hide waits 250 while the show below waits 100, and each branch stops the
                    // shared timer before posting its own action.
                    timer.tryPostDelay(250, new TimerDelay.IResponseTimer()
                    {
                        @Override
                        public void onTimerResponse(int id)
                        {
                            if(fab != null)
                            {
                                fab.hide(new ExtendedFloatingActionButton.OnChangedCallback()
                                {
                                    @Override
                                    public void onHidden(ExtendedFloatingActionButton extendedFab)
                                    {
                                        super.onHidden(extendedFab);
                                        setCanToggle(true);
                                    }
                                });
                            }
                            else
                            {
                                // With no button there is no hide callback, so canToggle stays
                                // false until a scroll away from the bottom re-arms it.
                                setFabHidden(true);
                            }
                        }
                    });
                }
            }
            else
            {
                if(fabHidden)
                {
                    fabHidden = false;
                    // Re-arms hiding so that the next arrival at the bottom hides the button
                    // again.
                    canToggle = true;
                        timer.stopTimer();
                        timer.tryPostDelay(100, new TimerDelay.IResponseTimer()
                        {
                            @Override
                            public void onTimerResponse(int id)
                            {
                                if(fab != null)
                                {
                                    fab.show(new ExtendedFloatingActionButton.OnChangedCallback()
                                    {
                                        @Override
                                        public void onShown(ExtendedFloatingActionButton extendedFab)
                                        {
                                            super.onShown(extendedFab);
                                            // fabHidden is set back to true once the button is
                                            // shown, so a later scroll event away from the bottom
                                            // posts another show.
                                            setFabHidden(true);
                                        }
                                    });
                                }
                                else
                                {
                                    setFabHidden(true);
                                }
                            }
                        });
                }
            }
        }
        else
        {
            if(fab != null)
            {
                fab.show();
            }
        }
    }

    private void setFabHidden(boolean fabHidden)
    {
        this.fabHidden = fabHidden;
    }

    private void setCanToggle(boolean canToggle)
    {
        this.canToggle = canToggle;
    }
}

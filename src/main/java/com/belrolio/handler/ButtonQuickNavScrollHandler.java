/*
 * Drives a floating button that moves a RecyclerView to its top or bottom. The button fades in
 * while the user scrolls toward the target, and fades out while scrolling away, once the target
 * item is visible, or after the list comes to rest. initHandler must run first: it sets the
 * direction, hides the button and wires the click that starts the jump. onScrolled and
 * onScrollStateChanged take the list's scroll events and share one timer and the flags canShowFab,
 * canHideFab and navigating, which stop repeated events from restarting animations. Every position
 * lookup casts the layout manager to LinearLayoutManager.
 */
package com.belrolio.handler;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrolio.util.ViewAnimUtil;
import com.belrolio.widget.TimerDelay;

public class ButtonQuickNavScrollHandler
{
    public enum NavType
    {
        GOTO_TOP,
        GOTO_BOTTOM;

        /**
         * Returns a new array holding both values in declaration order on every call.
         */
        public static NavType[] allValues()
        {
            return new NavType[] {GOTO_TOP, GOTO_BOTTOM};
        }
    }

    private NavType navType;
    private TimerDelay timer = new TimerDelay();
    /**
     * Target position for both the jump and the check that hides the button; initHandler resets it
     * to 0 and setClickGoToPos changes it.
     */
    private int clickGoToPos;
    /**
     * True from a click until the list goes idle or the target is reached; while it is set,
     * scrolling toward the target neither shows nor hides the button.
     */
    private boolean navigating;
    /**
     * canShowFab is false while a fade-in runs and canHideFab is false while a fade-out runs, so
     * further scroll events do not restart the same animation.
     */
    private boolean canShowFab = true;
    private boolean canHideFab = true;

    /**
     * Largest distance in items, counted from the first visible item, that smooth scrolling covers
     * alone; targets farther away get a jump first.
     */
    static public int scrollThreshold = 30;

    public ButtonQuickNavScrollHandler()
    {
    }

    public void initHandler(final NavType navType, final RecyclerView recyclerView, final FloatingActionButton fab)
    {
        this.navType = navType;
        ViewAnimUtil.initView(fab);
        // The button starts hidden, and only onScrolled makes it visible.
        fab.setVisibility(View.GONE);
        clickGoToPos = 0;

        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getTimer().stopTimer();
                ViewAnimUtil.playFadeOut(fab, 125, new ViewAnimUtil.IAnimResponse()
                {
                    @Override
                    public void onAnimEnd()
                    {
                        fab.setVisibility(View.GONE);
                    }
                });

                navigateTo(getNavType(), getClickGoToPos(), recyclerView);
                // Set so that the scroll toward the target caused by the jump does not fade the
                // button back in.
                navigating = true;
            }
        });
    }

    private TimerDelay getTimer()
    {
        return timer;
    }

    private NavType getNavType()
    {
        return navType;
    }

    private int getClickGoToPos()
    {
        return clickGoToPos;
    }

    public void onScrollStateChanged(final RecyclerView recyclerView, final FloatingActionButton fab, int newState)
    {
        if(newState == RecyclerView.SCROLL_STATE_IDLE)
        {
            // When the list goes idle, any navigation ends and both animation gates are re-armed.
            navigating = false;
            canShowFab = true;
            canHideFab = true;
            timer.stopTimer();

            // Schedules a fade-out after a delay of 2000 on the shared timer, which every show or
            // hide in onScrolled stops first.
            timer.tryPostDelay(2000, new TimerDelay.IResponseTimer()
            {
                @Override
                public void onTimerResponse(int id)
                {
                    ViewAnimUtil.playFadeOut(fab, 125, new ViewAnimUtil.IAnimResponse()
                    {
                        @Override
                        public void onAnimEnd()
                        {
                            fab.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    public void setClickGoToPos(int clickGoToPos)
    {
        this.clickGoToPos = clickGoToPos;
    }

    /*
    * 1. For goto top button visibility
    * hideFab when scrolling down.
    * showFab when scrolling up, unless the first
    * visible item is the target position.
    *
    * 2. For goto bottom button visibility
    * hideFab when scrolling up.
    * showFab when scrolling down, unless the last
    * visible item is the target position.
    *
    * canShowFab / canHideFab keep the visibility
    * from fluctuating while an animation runs.
    * */
    public void onScrolled(final RecyclerView recyclerView, final FloatingActionButton fab, int dx, int dy)
    {
        if(navType == NavType.GOTO_TOP)
        {
            // For the top button, scrolling down moves away from the target, so the button fades
            // out with one animation at a time, and canShowFab is re-armed so the next upward
            // scroll can show it.
            if(dy > 0) // scrolling down
            {
                if (canHideFab)
                {
                    canHideFab = false;
                    canShowFab = true;

                    timer.stopTimer();
                    timer.tryPostDelay(0, new TimerDelay.IResponseTimer()
                    {
                        @Override
                        public void onTimerResponse(int id)
                        {
                            ViewAnimUtil.playFadeOut(fab, 125, new ViewAnimUtil.IAnimResponse()
                            {
                                @Override
                                public void onAnimEnd()
                                {
                                    canHideFab = true;
                                    fab.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
            else if (dy < 0) // scrolling up
            {
                if(navigating)
                {
                    return;
                }

                LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Reaching the target is checked against the first visible item; for goToPos 0,
                // the button hides when item 0 is the top row.
                if(firstVisibleItem == clickGoToPos)
                {
                    navigating = false;
                    if (canHideFab)
                    {
                        canHideFab = false;

                        timer.stopTimer();
                        ViewAnimUtil.playFadeOut(fab, 125, new ViewAnimUtil.IAnimResponse()
                        {
                            @Override
                            public void onAnimEnd()
                            {
                                canHideFab = true;
                                fab.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                else if(canShowFab)
                {
                    canShowFab = false;
                    // Re-arms hiding so that scrolling the other way can fade the button out even
                    // while this fade-in runs.
                    canHideFab = true;

                    timer.stopTimer();
                    // Made visible first because every hide path leaves the button GONE.
                    fab.setVisibility(View.VISIBLE);
                    ViewAnimUtil.playFadeIn(fab, 250, new ViewAnimUtil.IAnimResponse()
                    {
                        @Override
                        public void onAnimEnd()
                        {
                            canShowFab = true;
                        }
                    });
                }
            }
        }
        else
        {
            // The bottom button mirrors the top one: scrolling down approaches the target, which
            // is checked against the last visible item, and scrolling up fades the button out.
            if(dy > 0) // scrolling down
            {
                if(navigating)
                {
                    return;
                }

                LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // For a 50-item list with clickGoToPos 49, the button hides once item 49 is the
                // last visible row.
                if(lastVisibleItem == clickGoToPos)
                {
                    navigating = false;
                    if (canHideFab)
                    {
                        canHideFab = false;
                        canShowFab = true;

                        timer.stopTimer();
                        ViewAnimUtil.playFadeOut(fab, 125, new ViewAnimUtil.IAnimResponse()
                        {
                            @Override
                            public void onAnimEnd()
                            {
                                canHideFab = true;
                                fab.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                else if(canShowFab)
                {
                    canShowFab = false;
                    canHideFab = true;

                    timer.stopTimer();
                    fab.setVisibility(View.VISIBLE);
                    ViewAnimUtil.playFadeIn(fab, 250, new ViewAnimUtil.IAnimResponse()
                    {
                        @Override
                        public void onAnimEnd()
                        {
                            canShowFab = true;
                        }
                    });

                }

            }
            else if (dy < 0) // scrolling up
            {
                if(canHideFab)
                {
                    canHideFab = false;
                    canShowFab = true;

                    timer.stopTimer();
                    timer.tryPostDelay(0, new TimerDelay.IResponseTimer()
                    {
                        @Override
                        public void onTimerResponse(int id)
                        {
                            ViewAnimUtil.playFadeOut(fab, 125, new ViewAnimUtil.IAnimResponse()
                            {
                                @Override
                                public void onAnimEnd()
                                {
                                    canHideFab = true;
                                    fab.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    static private void navigateTo(final NavType navType, int goToPos, final RecyclerView recyclerView)
    {
        smoothScrollToTarget(navType, goToPos, recyclerView);
    }

    /**
     * When the target is far away, the list jumps near it first so that the smooth scroll covers
     * about scrollThreshold items.
     */
    static private void smoothScrollToTarget(final NavType navType, int goToPos, final RecyclerView recyclerView)
    {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext())
        {
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
            {
                // Returns the default per-pixel speed unchanged, since the divisor is 1f.
                return super.calculateSpeedPerPixel(displayMetrics) / 1f;
            }
        };

        LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Distance is measured from the first visible item in either direction; from item 0 to
        // goToPos 100, 100 > 30, so the list jumps to item 70 and smooth scrolls the last 30
        // items.
        if(Math.abs(goToPos - firstVisibleItem) > scrollThreshold)
        {
            // jump close to the target first, then smooth scroll the rest
            int snapPos = goToPos - scrollThreshold;
            // Math.abs turns a negative snap position into a usable one; going to the top, goToPos
            // 0 gives snapPos -30, so the list jumps to item 30 and smooth scrolls up to 0.
            layoutManager.scrollToPosition(Math.abs(snapPos));
            smoothScroller.setTargetPosition(goToPos);
            layoutManager.startSmoothScroll(smoothScroller);
        }
        else
        {
            smoothScroller.setTargetPosition(goToPos);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }
}

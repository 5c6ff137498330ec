/*
 * Tracks a list of views that take turns on screen and switches between them with fade animations
 * loaded once per view. Each view is referred to by its index in the list, which addView returns,
 * and every public call indexes into that same list. Hiding happens in two stages: a view is
 * marked as animating out when its out animation starts, and it is set to GONE only when that
 * animation ends. Checks treat a view that is fading out as already hidden. Persistent views with
 * the highest priority come back when other views are hidden, and a subscribed listener can veto
 * hiding.
 */
package com.hm.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.hm.R;

import java.util.ArrayList;

public class ViewHandler {
	/**
	 * Entries are only appended, never removed, so an index returned by addView stays valid for
	 * the life of the handler.
	 */
	private ArrayList<ViewHandlerView> mViews;

	public ViewHandler() {
		mViews = new ArrayList<ViewHandlerView>();
	}

	/**
	 * Adds a new view to be handled
	 * 
	 * @return the id of the added view
	 */
	public int addView(View currentView) {
		// All three animations are loaded from the new view's context. The listeners read vhv.view
		// when they run, so they act on any view set later by replaceViewWithId.
		final ViewHandlerView vhv = new ViewHandlerView();
		vhv.view = currentView;
		vhv.inAnimation = AnimationUtils.loadAnimation(currentView.getContext(), R.anim.general_content_in);
		vhv.inAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Fires once the fade-in finishes, not when showView starts it.
				if (vhv.listener != null) {
					vhv.listener.onViewVisible();
				}
			}
		});

		vhv.outAnimation = AnimationUtils.loadAnimation(currentView.getContext(), R.anim.general_content_out);
		vhv.outAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				vhv.view.setVisibility(View.GONE);
				vhv.view.clearAnimation();
				vhv.animatingOut = false;

				// The runnable is cleared before it runs. It therefore runs only once, and a
				// runnable that stores a new one from inside run does not have it wiped out.
				if (vhv.onAnimationEndRunnable != null) {
					Runnable copy = vhv.onAnimationEndRunnable;
					vhv.onAnimationEndRunnable = null;
					copy.run();
				}

			}
		});

		vhv.fastOutAnimation = AnimationUtils.loadAnimation(currentView.getContext(),
				R.anim.general_content_out_fast);
		// Same end handling as the normal out animation; only the animation resource differs.
		vhv.fastOutAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				vhv.view.setVisibility(View.GONE);
				vhv.view.clearAnimation();
				vhv.animatingOut = false;

				if (vhv.onAnimationEndRunnable != null) {
					Runnable copy = vhv.onAnimationEndRunnable;
					vhv.onAnimationEndRunnable = null;
					copy.run();
				}

			}
		});

		mViews.add(vhv);

		// The id is the list index: the first view added gets 0, the second gets 1.
		return mViews.size() - 1;
	}

	public void replaceViewWithId(View currentView, int id) {
		// Keeps the existing animations, listener, flags and priority; only the view they act on
		// changes.
		mViews.get(id).view = currentView;
	}

	/**
	 * Shows a view and hides all others, including persistent views.
	 */
	public void showView(int id) {
		this.showView(id, true);
	}

	/**
	 * Shows a view and hides all others. Persistent views can also be hidden if
	 * the param force is true
	 */
	private void showView(int id, boolean force) {
		// Set when any listener refuses to hide. The requested view is then left as it is, so it
		// appears only through a later call.
		boolean isAsyncHiding = false;
		for (int i = 0; i < mViews.size(); i++) {
			ViewHandlerView vhv = mViews.get(i);
			// Views already fading out are skipped, so their out animation is not restarted.
			if (id != i && vhv.view.getVisibility() == View.VISIBLE && !vhv.animatingOut) {
				// With force false, persistent views stay on screen; showViewPersistently passes
				// false.
				if (force || (!force && !vhv.isPersistent)) {
					if (vhv.listener != null) {
						if (vhv.listener.onHidingView()) {
							hide(i);
						} else {
							isAsyncHiding = true;
						}
					} else {
						hide(i);
					}
				}
			}
		}

		ViewHandlerView vhvShowing = mViews.get(id);
		// A view caught mid fade-out counts as hidden here, so it is faded back in.
		if (!isAsyncHiding && (vhvShowing.view.getVisibility() != View.VISIBLE || vhvShowing.animatingOut)) {
			vhvShowing.view.startAnimation(vhvShowing.inAnimation);
			vhvShowing.view.setVisibility(View.VISIBLE);
			vhvShowing.animatingOut = false;
		}

	}

	/**
	 * Hides a view by id
	 */
	public void hideView(int id) {
		ViewHandlerView vhv = mViews.get(id);
		boolean showPersistent = true;
		// Only a fully visible view is hidden. A view that is already GONE or fading out falls
		// through to the persistent step with showPersistent still true.
		if ((vhv.view.getVisibility() == View.VISIBLE && !vhv.animatingOut)) {
			if (vhv.listener != null) {
				if (vhv.listener.onHidingView()) {
					hide(id);
				} else {
					showPersistent = false;
				}
			} else {
				hide(id);
			}
		}

		if (showPersistent) {
			// Every persistent view whose priority equals the highest one is faded in, including
			// ones already visible. Example: with persistent views at priorities 1 and 3, only the
			// priority-3 view gets an in animation.
			int priority = getHighestPersistentPriority();
			for (ViewHandlerView viewHandler : mViews) {
				if (viewHandler.isPersistent) {
					if (viewHandler.priority == priority) {
						viewHandler.view.startAnimation(viewHandler.inAnimation);
						viewHandler.view.setVisibility(View.VISIBLE);
						viewHandler.animatingOut = false;
					}
				}
			}
		}
	}

	/**
	 * Returns the largest priority among persistent views, counting up from 0. It is 0 when no
	 * view is persistent or when all persistent priorities are 0 or below.
	 */
	private int getHighestPersistentPriority() {
		int highestPriority = 0;
		for (ViewHandlerView viewHandler : mViews) {
			if (viewHandler.isPersistent) {
				if (viewHandler.priority > highestPriority) {
					highestPriority = viewHandler.priority;
				}
			}
		}

		return highestPriority;
	}

	private void hide(int id) {
		hide(mViews.get(id));
	}

	private void hide(ViewHandlerView vhv) {
		// The flag is set first so the view counts as hidden at once; the out-animation listener
		// later sets GONE and clears the flag.
		vhv.animatingOut = true;
		vhv.view.startAnimation(vhv.outAnimation);
	}

	/**
	 * Returns true if the view is visible (showing)
	 */
	public boolean isViewVisible(int id) {
		return mViews.get(id).view.getVisibility() == View.VISIBLE && !mViews.get(id).animatingOut;
	}

	public boolean isShowingViewPersistently(int id) {
		return mViews.get(id).isPersistent;
	}

	public void subscribeToViewStatus(int id, ViewHandlerListener listener) {
		mViews.get(id).listener = listener;

	}

	/**
	 * Executes a runnable after the hiding process is done
	 */
	public void hideAndRun(int id, Runnable runnable) {
		// The runnable waits for the out animation to end. If hideView starts no fade-out, because
		// the view is not visible or the listener refuses, the runnable stays stored until a later
		// fade-out of this view ends.
		mViews.get(id).onAnimationEndRunnable = runnable;
		hideView(id);
	}

	/**
	 * Only marks the view; nothing is shown or hidden until a later call.
	 */
	public void setPersistentView(int id) {
		mViews.get(id).isPersistent = true;
	}

	public void setPersistentView(int id, int priority) {
		mViews.get(id).priority = priority;
		setPersistentView(id);
	}

	/**
	 * Shows a view persistently. Other non persistent views will be hidden.
	 */
	public void showViewPersistently(int id) {
		mViews.get(id).isPersistent = true;
		showView(id, false);
	}

	public void showViewPersistently(int id, int priority) {
		mViews.get(id).priority = priority;
		showViewPersistently(id);
	}

	public void stopShowingViewPersistently(int id) {
		ViewHandlerView vhv = mViews.get(id);
		// A visible persistent view is faded out before the flag is cleared, and its listener is
		// not asked.
		if (vhv.isPersistent && vhv.view.getVisibility() == View.VISIBLE && !vhv.animatingOut) {
			hide(id);
		}
		vhv.isPersistent = false;
	}

	/**
	 * Stop all persistent views.
	 */
	public void stopShowingAllViewsPersistently() {
		for (int i = 0; i < mViews.size(); i++) {
			stopShowingViewPersistently(i);
		}
	}

	/**
	 * Hide all views including persistent views.
	 * 
	 * @return True if a visible view was not persistent or refused to hide.
	 */
	public boolean hideAll() {
		boolean hadAViewShowing = false;
		for (ViewHandlerView viewHandler : mViews) {
			// The listener is asked for every visible view, persistent ones too. The persistent
			// flag stays set, so showPersistent can bring those views back.
			if (viewHandler.view.getVisibility() == View.VISIBLE && !viewHandler.animatingOut) {
				boolean hideView = true;
				if (viewHandler.listener != null) {
					hideView = viewHandler.listener.onHidingView();
				}

				if (hideView) {
					viewHandler.animatingOut = true;
					viewHandler.view.startAnimation(viewHandler.outAnimation);
					// A persistent view that accepted hiding is not counted. A view that refused,
					// or any visible non-persistent view, makes the result true.
					if (viewHandler.isPersistent) {
						continue;
					}
				}
				hadAViewShowing = true;
			}
		}
		return hadAViewShowing;
	}

	/**
	 * Hides all except persistent.
	 * 
	 * @return True if any non persistent view was visible.
	 */
	public boolean hideAllExceptPersistent() {
		boolean hadAViewShowing = false;
		boolean cancelPersistentShowing = false;
		for (ViewHandlerView viewHandler : mViews) {
			if (viewHandler.view.getVisibility() == View.VISIBLE && !viewHandler.animatingOut) {
				if (!viewHandler.isPersistent) {
					boolean hideView = true;
					if (viewHandler.listener != null) {
						hideView = viewHandler.listener.onHidingView();
					}

					if (hideView) {
						viewHandler.animatingOut = true;
						viewHandler.view.startAnimation(viewHandler.outAnimation);
					} else {
						cancelPersistentShowing = true;
					}
					hadAViewShowing = true;
				}
			}
		}

		// Persistent views return only when something non-persistent was hidden and no listener
		// refused. With nothing visible, the screen is left as it is.
		if (hadAViewShowing && !cancelPersistentShowing) {
			showPersistent();
		}

		return hadAViewShowing;
	}

	public void hideAllViewsExceptHighestPriorityPersistent() {

		int priority = getHighestPersistentPriority();
		for (ViewHandlerView viewHandler : mViews) {
			if (viewHandler.view.getVisibility() == View.VISIBLE && !viewHandler.animatingOut) {
				// Hide non persistent views and persistent views of lower priority
				if (!viewHandler.isPersistent || (viewHandler.isPersistent && viewHandler.priority != priority)) {
					// Uses the fast out animation, unlike the other hide paths, and does not ask
					// listeners.
					hideFast(viewHandler);
				}
			}
		}
		// Then fades in every highest-priority persistent view that is hidden or still fading out.
		for (ViewHandlerView viewHandler : mViews) {
			if (viewHandler.isPersistent) {
				if ((viewHandler.view.getVisibility() != View.VISIBLE || viewHandler.animatingOut)) {
					if (priority == viewHandler.priority) {
						viewHandler.view.startAnimation(viewHandler.inAnimation);
						viewHandler.view.setVisibility(View.VISIBLE);
						viewHandler.animatingOut = false;
					}
				}
			}

		}

	}

	private void hideFast(ViewHandlerView vhv) {
		vhv.animatingOut = true;
		vhv.view.startAnimation(vhv.fastOutAnimation);
	}

	public void showPersistent() {
		int highestPriority = getHighestPersistentPriority();
		for (ViewHandlerView viewHandler : mViews) {
			// In one pass this fades out visible non-persistent views without asking their
			// listeners and fades in hidden highest-priority persistent views. Persistent views of
			// lower priority are left as they are.
			if (!viewHandler.isPersistent && viewHandler.view.getVisibility() == View.VISIBLE && !viewHandler.animatingOut) {
				hide(viewHandler);
			} else if (viewHandler.isPersistent && (viewHandler.view.getVisibility() != View.VISIBLE || viewHandler.animatingOut)) {
				if (highestPriority == viewHandler.priority) {
					viewHandler.view.startAnimation(viewHandler.inAnimation);
					viewHandler.view.setVisibility(View.VISIBLE);
					viewHandler.animatingOut = false;
				}
			}
		}
	}

	/**
	 * State for one managed view; animatingOut is true from the start of a fade-out until its end
	 * listener runs.
	 */
	private class ViewHandlerView {
		public View view;
		public boolean animatingOut = false, isPersistent = false;
		public ViewHandlerListener listener;
		public Animation inAnimation, outAnimation, fastOutAnimation;
		public Runnable onAnimationEndRunnable;
		public int priority = 0;
	}

	/**
	 * A false return from onHidingView also stops showView from showing its target and stops
	 * hideView from restoring persistent views.
	 */
	public interface ViewHandlerListener {
		/**
		 * If true is returned the view will hide after this call, the view will
		 * stay visible if false is returned
		 */
		public boolean onHidingView();

		/**
		 * Called when the view is visible (after showing transition)
		 */
		public void onViewVisible();
	}
}

package app.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import binding.FullscreenBinding;
import checks.NullChecks;
import collection.HashArrayMap;
import imageload.LoadFuture;
import imageutil.LoadExecutors;
import imageutil.ThreadUtil;
import nl.wellaria.tnd.R;

import tv.norvator.htmlapp.FullscreenActivity;

/**
 * Resets the player container, then either stops playback or starts it. The chosen player
 * controller is made visible or hidden at the end. When starting with a poster URL, it also begins
 * loading the poster image.
 */
public final class PosterLoader implements Runnable {
   public final FullscreenActivity activity;
   public final boolean startPlayback;
   public final String posterUrl;

   public PosterLoader(FullscreenActivity activity, boolean startPlayback, String posterUrl) {
      this.activity = activity;
      this.startPlayback = startPlayback;
      this.posterUrl = posterUrl;
   }

   @Override
   public final void run() {
      FullscreenActivity this_ = this.activity;
      NullChecks.checkParameter(this_, "this$0");
      // The ARGB value is 0xFF000000, which is opaque black. It is set before any poster load
      // starts.
      ColorDrawable target = new ColorDrawable(-16777216);
      FullscreenBinding b = this_.binding;
      if (b == null) {
         NullChecks.throwUninitialized("binding");
         throw null;
      }
      ((FrameLayout) b.playerContainer).setBackground(target);
      // Cancels any earlier poster load and clears the field. After this, posterTarget only refers
      // to the load started by this run, if any.
      LoadFuture pendingTarget = this_.posterTarget;
      boolean vis = true;
      if(pendingTarget != null) {
         pendingTarget.cancel(true);
      }

      this_.posterTarget = null;
      PlayerControllerImpl controller;
      // Stop path: task 6 is posted and playerHandler is hidden here. playerPiPHandler is hidden
      // at the end, because vis is false.
      if(!this.startPlayback) {
         this_.handler.post(new FullscreenTask(this_, 6));
         PlayerControllerImpl playerHandler = this_.playerHandler;
         if(playerHandler == null) {
            NullChecks.throwUninitialized("playerHandler");
            throw null;
         }
         vis = false;
         playerHandler.setVisible(false);
         controller = this_.playerPiPHandler;
         if(controller == null) {
            NullChecks.throwUninitialized("playerPiPHandler");
            throw null;
         }
      } else {
         String posterUrl = this.posterUrl;
         // A null or empty URL skips only the image load. The rest of the start sequence still
         // runs.
         if(posterUrl != null && posterUrl.length() != 0) {
            b = this_.binding;
            if(b == null) {
               NullChecks.throwUninitialized("binding");
               throw null;
            }
            View view = (FrameLayout) b.playerContainer;
            Context context = view.getContext();
            if(context == null) {
               throw new NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
            }
            com.bumptech.glide.manager.l_2 retriever = com.bumptech.glide.b_2.b(context).e;
            com.bumptech.glide.o_2 requestManager;
            // Picks how the request manager is obtained. If isOnBackgroundThread is true, or no
            // host activity is found, the application context is passed. Otherwise the code looks
            // for a fragment that owns the container.
            if(!ThreadUtil.isOnBackgroundThread()) {
               if(view.getContext() == null) {
                  throw new NullPointerException("Unable to obtain a request manager for a view without a Context");
               }
               Activity hostActivity = com.bumptech.glide.manager.l_2.a(view.getContext());
               if(hostActivity != null) {
                  HashArrayMap viewFragments = retriever.f;
                  // The shared map is cleared before filling and again after the walk, so it holds
                  // no views between calls.
                  viewFragments.clear();
                  retriever.b(hostActivity.getFragmentManager(), viewFragments);
                  View content = hostActivity.findViewById(android.R.id.content);
                  Fragment fragment = null;
                  // walk up from the view until a fragment owning it is found
                  for(; !view.equals(content); view = (View) view.getParent()) {
                     fragment = (Fragment) viewFragments.getOrDefault(view, null);
                     // Stops at the first view registered to a fragment. It also stops when the
                     // parent is not a View, so the cast in the loop update never fails.
                     if(fragment != null || !(view.getParent() instanceof View)) {
                        break;
                     }
                  }
                  viewFragments.clear();
                  // No owning fragment was found, so the host activity is passed instead.
                  if(fragment == null) {
                     requestManager = retriever.d(hostActivity);
                  } else {
                     if(fragment.getActivity() == null) {
                        // A fragment that is not attached to an activity cannot start a load.
                        throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
                     }
                     if(!ThreadUtil.isOnBackgroundThread()) {
                        if(fragment.getActivity() != null) {
                           fragment.getActivity();
                           retriever.h.c();
                        }
                        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                        requestManager = retriever.c(fragment.getActivity(), childFragmentManager, fragment, fragment.isVisible());
                     } else {
                        requestManager = retriever.e(fragment.getActivity().getApplicationContext());
                     }
                  }
               } else {
                  requestManager = retriever.e(view.getContext().getApplicationContext());
               }
            } else {
               requestManager = retriever.e(view.getContext().getApplicationContext());
            }
            // Requests a Drawable for the poster URL. The listener posts the result back to the
            // activity.
            com.bumptech.glide.m_2 request = new com.bumptech.glide.m_2(requestManager.a, requestManager, Drawable.class, requestManager.b).s(posterUrl)
                  .n(new DrawableLoadListener(posterUrl, this_));
            // Stored in posterTarget so the next run can cancel it with cancel(true).
            LoadFuture future = new LoadFuture();
            request.r(future, future, LoadExecutors.DIRECT);
            this_.posterTarget = future;
         }

         PlayerControllerImpl pipHandler = this_.playerPiPHandler;
         if(pipHandler == null) {
            NullChecks.throwUninitialized("playerPiPHandler");
            throw null;
         }
         // 4 is View.INVISIBLE: the view is hidden but keeps its layout space.
         pipHandler.playerView.setVisibility(4);
         b = this_.binding;
         if(b == null) {
            NullChecks.throwUninitialized("binding");
            throw null;
         }
         ((MotionLayout) b.motionLayout).y(R.id.pip_active);
         controller = this_.playerHandler;
         if(controller == null) {
            NullChecks.throwUninitialized("playerHandler");
            throw null;
         }
      }

      // On the start path this shows playerHandler. On the stop path it hides playerPiPHandler.
      controller.setVisible(vis);
   }
}

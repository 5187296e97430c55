/*
 * Animates RecyclerView item changes: added items fade in, removed items fade out, changed items
 * cross-fade while sliding, and moved items slide from their old spot into their new layout
 * position. registerAnimators installs one sub-animator per kind, each given this instance as its
 * host. Each animateX call first resets any running animation on the holder, sets the view's start
 * state and enqueues an info object. Later, onCreateAnimation (or animateOldChange and
 * animateNewChange) builds a ViewPropertyAnimatorCompat with getDuration() and passes it to
 * launchAnimation, and the end and cancel hooks put alpha and translation back where a recycled
 * view needs them.
 */
package app.animation2;

import itemanimation.AddInfo;
import itemanimation.BaseAddAnimator;
import itemanimation.BaseChangeAnimator;
import itemanimation.BaseMoveAnimator;
import itemanimation.BaseRemoveAnimator;
import itemanimation.ChangeInfo;
import itemanimation.MoveInfo;
import itemanimation.RemoveInfo;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AlphaSlideItemAnimator extends BaseItemAnimator {

    public AlphaSlideItemAnimator() {
    }

    @Override
    protected void cancelAllAnimations() {
        scheduleDefaultAnimations();
    }

    @Override
    protected void registerAnimators() {
        setAddAnimator(new FadeInAnimator(this));
        setRemoveAnimator(new FadeOutAnimator(this));
        setChangeAnimator(new CrossFadeChangeAnimator(this));
        setMoveAnimator(new TranslateMoveAnimator(this));
    }

    /**
     * A non-empty payload list marks a partial update, so RecyclerView keeps and rebinds the
     * existing holder instead of pairing it with a new one; without payloads the base class
     * decides.
     */
    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
    }

    /**
     * Fades an added item from transparent to opaque.
     */
    protected static class FadeInAnimator extends BaseAddAnimator {
        public FadeInAnimator(AnimatorHost host) {
            super(host);
        }

        @Override
        protected void onAnimationCancel(final AddInfo info, final RecyclerView.ViewHolder holder) {
            // Restoring full alpha keeps a cancelled add from leaving the item invisible, since
            // animateAdd set it to 0.
            holder.itemView.setAlpha(1f);
        }

        @Override
        protected void onAnimationEndedBeforeStarted(final AddInfo info, final RecyclerView.ViewHolder holder) {
            // Same restore when the queued add is ended before it ever ran.
            holder.itemView.setAlpha(1f);

        }

        @Override
        protected void onAnimationEndedSuccessfully(final AddInfo info, final RecyclerView.ViewHolder holder) {


        }

        @Override
        protected void onCreateAnimation(final AddInfo info) {
            // Animates from the alpha 0 set in animateAdd up to 1.
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(info.holder.itemView);
            anim.alpha(1f);
            anim.setDuration(getDuration());
            launchAnimation(info, info.holder, anim);
        }

        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            // Reset first, then hide the view, so the item stays invisible until the queued fade
            // runs; returning true tells RecyclerView an animation is pending.
            resetAnimation(holder);
            holder.itemView.setAlpha(0f);
            enqueue(new AddInfo(holder));
            return true;
        }
    }

    /**
     * Fades a removed item out to alpha 0.
     */
    protected static class FadeOutAnimator extends BaseRemoveAnimator {
        public FadeOutAnimator(AnimatorHost host) {
            super(host);
        }


        @Override
        protected void onAnimationCancel(final RemoveInfo info, final RecyclerView.ViewHolder holder) {


        }

        @Override
        protected void onAnimationEndedBeforeStarted(final RemoveInfo info, final RecyclerView.ViewHolder holder) {
            // Alpha goes back to 1 so the view is visible again if the holder is recycled for
            // another item.
            holder.itemView.setAlpha(1f);

        }

        @Override
        protected void onAnimationEndedSuccessfully(final RemoveInfo info, final RecyclerView.ViewHolder holder) {
            // Same restore after a completed fade-out, which left alpha at 0.
            holder.itemView.setAlpha(1f);

        }

        @Override
        protected void onCreateAnimation(final RemoveInfo info) {
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(info.holder.itemView);
            anim.setDuration(getDuration());
            anim.alpha(0f);
            launchAnimation(info, info.holder, anim);
        }

        @Override
        public boolean animateRemove(RecyclerView.ViewHolder holder) {
            // No start state is set: the item stays fully visible until its queued fade-out runs.
            resetAnimation(holder);
            enqueue(new RemoveInfo(holder));
            return true;
        }
    }

    /**
     * Replaces a changed item by fading the old view out while it slides by the layout delta, and
     * fading the new view in from an offset back to its own position.
     */
    protected static class CrossFadeChangeAnimator extends BaseChangeAnimator {
        public CrossFadeChangeAnimator(AnimatorHost host) {
            super(host);
        }

        @Override
        protected void onAnimationCancel(final ChangeInfo info, final RecyclerView.ViewHolder holder) {


        }

        @Override
        protected void onAnimationEndedBeforeStarted(final ChangeInfo info, final RecyclerView.ViewHolder holder) {
            // Clears alpha and both translations so the holder is back in its resting state.
            View view = holder.itemView;
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);

        }

        @Override
        protected void onAnimationEndedSuccessfully(final ChangeInfo info, final RecyclerView.ViewHolder holder) {
            View view = holder.itemView;
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);

        }

        @Override
        protected void animateOldChange(final ChangeInfo info) {
            // The old view slides by the full layout delta and fades out; for example fromX 0 and
            // toX 100 slide it 100 px right.
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(info.oldHolder.itemView);
            anim.translationX(info.toX - info.fromX);
            anim.translationY(info.toY - info.fromY);
            anim.setDuration(getDuration());
            anim.alpha(0f);
            launchAnimation(info, info.oldHolder, anim);
        }

        @Override
        protected void animateNewChange(final ChangeInfo info) {
            // The new view starts offset and transparent from animateChange and animates to its
            // own layout position at full alpha.
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(info.newHolder.itemView);
            anim.setDuration(getDuration());
            anim.translationX(0f);
            anim.translationY(0f);
            anim.alpha(1f);
            launchAnimation(info, info.newHolder, anim);
        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
            final float prevTranslationX = oldHolder.itemView.getTranslationX();
            final float prevTranslationY = oldHolder.itemView.getTranslationY();
            final float prevAlpha = oldHolder.itemView.getAlpha();

            resetAnimation(oldHolder);
            // Layout delta minus the old view's current offset, truncated to int: fromX 0, toX 100
            // and prevTranslationX 30 give deltaX 70.
            int deltaX = (int) (toX - fromX - prevTranslationX);
            int deltaY = (int) (toY - fromY - prevTranslationY);

            // restore the old item's state after its previous animation was reset
            oldHolder.itemView.setTranslationX(prevTranslationX);
            oldHolder.itemView.setTranslationY(prevTranslationY);
            oldHolder.itemView.setAlpha(prevAlpha);
            // With no new holder only the old view animates. Offsetting the new view by minus the
            // delta (translationX -70 in the example) places it where the old view is currently
            // drawn, transparent, ready to slide to 0.
            if (newHolder != null) {
                resetAnimation(newHolder);
                newHolder.itemView.setTranslationX(-deltaX);
                newHolder.itemView.setTranslationY(-deltaY);
                newHolder.itemView.setAlpha(0);
            }

            // The info keeps the original from and to values, not the adjusted delta;
            // animateOldChange works from those.
            enqueue(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));



            return true;
        }
    }

    /**
     * Moves an item by offsetting it back to its old position and animating the translation to 0.
     */
    protected static class TranslateMoveAnimator extends BaseMoveAnimator {
        public TranslateMoveAnimator(AnimatorHost host) {
            super(host);
        }


        @Override
        protected void onAnimationCancel(final MoveInfo info, final RecyclerView.ViewHolder holder) {
            // Only axes that actually moved are touched: their translation target is set to 0 and
            // the view jumps to 0 at once.
            final View view = holder.itemView;
            final int deltaX = info.toX - info.fromX;
            final int deltaY = info.toY - info.fromY;
            if (deltaX != 0) {
                ViewCompat.animate(view).translationX(0);
            }
            if (deltaY != 0) {
                ViewCompat.animate(view).translationY(0);
            }

            if (deltaX != 0) {
                view.setTranslationX(0);
            }
            if (deltaY != 0) {
                view.setTranslationY(0);
            }


        }

        @Override
        protected void onAnimationEndedBeforeStarted(final MoveInfo info, final RecyclerView.ViewHolder holder) {
            // Clears both translations so a move that never started leaves the view at its new
            // layout position.
            final View view = holder.itemView;
            view.setTranslationY(0f);
            view.setTranslationX(0f);

        }

        @Override
        protected void onAnimationEndedSuccessfully(final MoveInfo info, final RecyclerView.ViewHolder holder) {

        }

        @Override
        protected void onCreateAnimation(final MoveInfo info) {
            final View view = info.holder.itemView;
            // The deltas decide which axes get a translation target; an axis with zero delta keeps
            // whatever translation the view already has.
            final int deltaX = info.toX - info.fromX;
            final int deltaY = info.toY - info.fromY;


            if (deltaX != 0) {
                ViewCompat.animate(view).translationX(0);
            }
            if (deltaY != 0) {
                ViewCompat.animate(view).translationY(0);
            }

            // ViewCompat.animate returns the animator for this same view, so the duration set here
            // also covers the translation targets set above.
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(view);
            anim.setDuration(getDuration());
            launchAnimation(info, info.holder, anim);


        }

        @Override
        public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            final View view = holder.itemView;
            // Fold in the current translation so an item caught mid-animation starts from where it
            // is drawn: fromX 0 with translationX 15 becomes 15, and toX 50 then gives deltaX 35.
            fromX = (int) (fromX + holder.itemView.getTranslationX());
            fromY = (int) (fromY + holder.itemView.getTranslationY());
            resetAnimation(holder);
            int deltaX = toX - fromX;
            int deltaY = toY - fromY;
            MoveInfo moveInfo = new MoveInfo(holder, fromX, fromY, toX, toY);
            // Returning false reports that no animation was queued for this holder.
            if (deltaX == 0 && deltaY == 0) {
                // nothing to move: finish right away
                dispatchFinished(moveInfo, moveInfo.holder);
                moveInfo.clear(moveInfo.holder);
                return false;
            }

            // The view is pushed back by the delta (translationX -35 in the example) so it stays
            // at its old spot until onCreateAnimation slides it to 0.
            if (deltaX != 0) {
                view.setTranslationX(-deltaX);
            }

            if (deltaY != 0) {
                view.setTranslationY(-deltaY);
            }

            enqueue(moveInfo);
            return true;
        }
    }


}

/*
 * Abstract base type for Animator.AnimatorListener implementations; it declares no members.
 */
package listener

import android.animation.Animator

abstract class BaseAnimatorListener : Animator.AnimatorListener

// Stand-in for per.goweii.anylayer.utils.AnimatorHelper (com.github.goweii:AnyLayer, JitPack only):
// slide a view in from the bottom edge and back out.
package per.goweii.anylayer.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorHelper
{
	public static Animator createBottomInAnim(View target)
	{
		return ObjectAnimator.ofFloat(target, "translationY", target.getMeasuredHeight(), 0);
	}

	public static Animator createBottomOutAnim(View target)
	{
		return ObjectAnimator.ofFloat(target, "translationY", 0, target.getMeasuredHeight());
	}
}

// Stand-in for per.goweii.anylayer.Layer (com.github.goweii:AnyLayer, JitPack only): a dialog
// layer added over the activity's window. It shows the layout it is given at the given gravity,
// over a dimmed background that closes it when touched, with the given in and out animations.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Layer
{
	private final Activity activity;
	private int contentViewId;
	private boolean dim;
	private int gravity = Gravity.CENTER;
	private AnimatorCreator animatorCreator;
	private OnVisibleChangeListener visibleChangeListener;
	private final SparseArray<OnClickListener> clickListeners = new SparseArray<>();
	private FrameLayout container;
	private View content;

	Layer(Activity activity)
	{
		this.activity = activity;
	}

	public Layer contentView(int layoutId)
	{
		this.contentViewId = layoutId;
		return this;
	}

	public Layer backgroundDimDefault()
	{
		this.dim = true;
		return this;
	}

	public Layer gravity(int gravity)
	{
		this.gravity = gravity;
		return this;
	}

	public Layer contentAnimator(AnimatorCreator creator)
	{
		this.animatorCreator = creator;
		return this;
	}

	public Layer onVisibleChangeListener(OnVisibleChangeListener listener)
	{
		this.visibleChangeListener = listener;
		return this;
	}

	/** A click on one of these views closes the layer. */
	public Layer onClickToDismiss(int... viewIds)
	{
		return onClick(new OnClickListener() {
			@Override
			public void onClick(Layer layer, View v) {
				layer.dismiss();
			}
		}, viewIds);
	}

	/** A later listener for the same view replaces the earlier one. */
	public Layer onClick(OnClickListener listener, int... viewIds)
	{
		for (int id : viewIds)
			clickListeners.put(id, listener);
		return this;
	}

	public void show()
	{
		container = new FrameLayout(activity);
		if (dim)
			container.setBackgroundColor(0x99000000);
		// Any touch outside the content closes the layer, but the Back key does nothing here,
		// whereas an AnyLayer dialog closes on Back by default.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		content = LayoutInflater.from(activity).inflate(contentViewId, container, false);
		((FrameLayout.LayoutParams) content.getLayoutParams()).gravity = gravity;
		// Touches on the content itself don't reach the background.
		content.setClickable(true);
		container.addView(content);
		for (int i = 0; i < clickListeners.size(); i++)
		{
			final OnClickListener listener = clickListeners.valueAt(i);
			View v = content.findViewById(clickListeners.keyAt(i));
			if (v != null)
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClick(Layer.this, v);
					}
				});
		}
		((ViewGroup) activity.getWindow().getDecorView()).addView(container
				, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (animatorCreator != null)
		{
			// Runs after layout, when the content knows its size.
			content.post(new Runnable() {
				@Override
				public void run() {
					animatorCreator.createInAnimator(content).start();
				}
			});
		}
		if (visibleChangeListener != null)
			visibleChangeListener.onShow(this);
	}

	/** The view with this id in the shown layout. */
	public View getView(int viewId)
	{
		return content.findViewById(viewId);
	}

	/** Plays the out animation, then removes the layer from the window. */
	public void dismiss()
	{
		final FrameLayout shown = container;
		if (shown == null)
			return;
		container = null;
		if (animatorCreator == null)
		{
			remove(shown);
			return;
		}
		Animator out = animatorCreator.createOutAnimator(content);
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				remove(shown);
			}
		});
		out.start();
	}

	private void remove(FrameLayout shown)
	{
		((ViewGroup) shown.getParent()).removeView(shown);
		if (visibleChangeListener != null)
			visibleChangeListener.onDismiss(this);
	}

	public interface AnimatorCreator
	{
		Animator createInAnimator(View target);

		Animator createOutAnimator(View target);
	}

	public interface OnClickListener
	{
		void onClick(Layer layer, View v);
	}

	public interface OnVisibleChangeListener
	{
		void onShow(Layer layer);

		void onDismiss(Layer layer);
	}
}

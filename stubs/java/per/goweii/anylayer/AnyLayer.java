// Stand-in for per.goweii.anylayer.AnyLayer (com.github.goweii:AnyLayer, JitPack only): the entry
// point of a dialog layer drawn over an activity.
package per.goweii.anylayer;

import android.app.Activity;

public class AnyLayer
{
	public static Layer dialog(Activity activity)
	{
		return new Layer(activity);
	}
}

// Stand-in for com.hjq.language.MultiLanguages (JitPack only, no registry here serves it).
package com.hjq.language;

import android.app.Application;

public class MultiLanguages
{
	/**
	 * The library would apply the language chosen through it to every activity. The app never
	 * chooses one here (its own language.util.MultiLanguageUtil does that in attachBaseContext), so
	 * activities keep the system language, which Android gives them already: nothing to set up.
	 */
	public static void init(Application application)
	{
	}
}

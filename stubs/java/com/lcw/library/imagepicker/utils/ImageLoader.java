// Stand-in for com.lcw.library.imagepicker.utils.ImageLoader (com.lcw.library:imagepicker, JitPack
// only): the thumbnail loader handed to ImagePicker. The stand-in picks through the system picker,
// which draws its own thumbnails, so it asks nothing of the loader.
package com.lcw.library.imagepicker.utils;

import java.io.Serializable;

public interface ImageLoader extends Serializable
{
}

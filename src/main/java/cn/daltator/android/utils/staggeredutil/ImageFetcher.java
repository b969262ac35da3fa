/*
 * Loads images through Universal Image Loader with one DisplayImageOptions object built on the
 * first loadImage and reused after that. Each setter clears it, so the next load rebuilds it from
 * the current placeholder and fade-in settings. The constructor's arguments are not used.
 */
package cn.daltator.android.utils.staggeredutil;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 瀑布流图片加载，交给 Universal Image Loader（缓存由 MainApplication 中的配置负责）
 */
public class ImageFetcher {
	/**
	 * Resource id shown while loading, for an empty address and on failure; 0 until
	 * setLoadingImage is called.
	 */
	private int loadingImage;
	private boolean fadeIn;
	/**
	 * Built lazily; null means the settings changed since the last build.
	 */
	private DisplayImageOptions options;

	/**
	 * @param imageSize 目标尺寸；UIL 按 ImageView 的大小解码，这里不再使用
	 */
	public ImageFetcher(Context context, int imageSize) {
	}

	/**
	 * 加载中、地址为空和加载失败时显示的图片
	 */
	public void setLoadingImage(int resId) {
		loadingImage = resId;
		options = null;
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
		options = null;
	}

	public void loadImage(String url, ImageView imageView) {
		if (options == null) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
					.showImageOnLoading(loadingImage)
					.showImageForEmptyUri(loadingImage)
					.showImageOnFail(loadingImage)
					.cacheInMemory(true).cacheOnDisk(true);
			if (fadeIn) {
				// Fades each loaded bitmap in over 300 ms.
				builder.displayer(new FadeInBitmapDisplayer(300));
			}
			options = builder.build();
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}

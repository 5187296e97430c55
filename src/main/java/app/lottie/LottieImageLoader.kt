/*
 * Supplies Lottie with the bitmaps for an animation's image assets by reading them from local
 * storage. For each asset it builds the path from LottieResourceManager's resource directory,
 * imagesFolderName and the asset's file name, then decodes that file with BitmapFactory. A null
 * asset, an empty file name, a missing file, data that cannot be decoded and any exception all
 * yield null.
 */
package app.lottie

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.base.StringDecoder
import app.util.StepUtils
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieImageAsset
import java.io.File
import java.io.FileInputStream

/**
 * Lottie 图片资源加载器。
 *
 * 当 Lottie 动画包含外部图片资源时，此加载器负责从本地文件系统加载图片。
 * 通过配置图片文件夹名称来定位图片资源路径。
 *
 * @param context 上下文
 * @param imagesFolderName Lottie 资源包中图片文件夹的名称
 */
class LottieImageLoader(
    private val context: Context,
    private val imagesFolderName: String
) : ImageAssetDelegate {

    private val TAG = StringDecoder.decode("", "")

    /**
     * 获取 Bitmap 图片资源
     *
     * 根据 LottieImageAsset 中的文件名，从本地文件系统加载对应的图片。
     *
     * @param asset Lottie 图片资源描述，包含文件名信息
     * @return 解码后的 Bitmap，失败时返回 null
     */
    override fun fetchBitmap(asset: LottieImageAsset?): Bitmap? {
        if (asset == null) {
            if (StepUtils.isLogEnabled()) {
                Log.w(TAG, StringDecoder.decode("", ""))
            }
            return null
        }

        val fileName = asset.fileName
        if (fileName.isNullOrEmpty()) {
            if (StepUtils.isLogEnabled()) {
                Log.w(TAG, StringDecoder.decode("", ""))
            }
            return null
        }

        val resourceDirPath = LottieResourceManager.getResourceDirPath(context)
        // For example, folder "images" and asset "img_0.png" give
        // "<resourceDir>/images/img_0.png".
        val imagePath = resourceDirPath + File.separator + imagesFolderName + File.separator + fileName

        if (StepUtils.isLogEnabled()) {
            Log.i(TAG, "" + imagePath)
        }

        return try {
            var bitmap: Bitmap? = null
            val file = File(imagePath)
            // Checking existence first means an absent file returns null with only a warning, not
            // an exception.
            if (file.exists()) {
                val inputStream = FileInputStream(file)
                bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream.close()

                if (bitmap != null) {
                    if (StepUtils.isLogEnabled()) {
                        Log.i(
                            TAG,
                            "\u6210\u529f\u52a0\u8f7d\u56fe\u7247: " + fileName + ", size: " + bitmap.width + "" + bitmap.height
                        )
                    }
                } else if (StepUtils.isLogEnabled()) {
                    Log.w(TAG, "" + fileName)
                }
            } else if (StepUtils.isLogEnabled()) {
                Log.w(TAG, "\u56fe\u7247\u6587\u4ef6\u4e0d\u5b58\u5728: " + imagePath)
            }
            bitmap
        } catch (e: Exception) {
            if (StepUtils.isLogEnabled()) {
                Log.e(TAG, "" + fileName, e)
            }
            null
        }
    }
}

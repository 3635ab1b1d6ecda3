/*
 * Shows one image from the imgUrl argument in a zoomable PhotoView and closes the host activity
 * when the photo is tapped. The layout is inflated once and kept in rootView, so later
 * onCreateView calls return the same view. onViewCreated loads the image and attaches the tap
 * listener, and onDestroyView detaches it.
 */
package cn.kf.newsclient.module.news.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cn.kf.newsclient.R
import cn.kf.newsclient.widget.scaleimageview.PhotoView

import com.fenvoza.zvmodule.ext.loadFitCenterWithHolder
import com.fenvoza.zvmodule.util.LogUtils

class BigImageFragment:Fragment() {

    private var rootView: View? = null

    companion object{
        const val IMG_URL="imgUrl"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            // Inflate once and reuse the view afterwards
            rootView = inflater.inflate(R.layout.fragment_big_image, container, false)
        }
        LogUtils.e(javaClass.simpleName)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imgUrl = arguments?.getString(IMG_URL)
        LogUtils.e("BigImageFragment$imgUrl")
        requireView().findViewById<PhotoView>(R.id.pv_pic).apply {
            // With no imgUrl argument an empty string is passed, and the placeholder drawable is
            // supplied as well.
            loadFitCenterWithHolder(imgUrl ?: "", R.drawable.ico_rect_pic_placeholder)
        }

        //set OnPhotoTapListener监听器点击图片视图回调
        requireView().findViewById<PhotoView>(R.id.pv_pic).apply {
            setOnPhotoTapListener { view, x, y ->
                if (isAdded) {
                    // Finishing only while isAdded avoids acting on a fragment that has left its
                    // activity; the activity may also be null.
                    activity?.finish()
                }
            }
        }
    }

    override fun onDestroyView() {

        // This runs before super.onDestroyView, while requireView can still return the view.
        requireView().findViewById<PhotoView>(R.id.pv_pic).apply {
            setOnPhotoTapListener(null)
        }

        super.onDestroyView()
    }



}

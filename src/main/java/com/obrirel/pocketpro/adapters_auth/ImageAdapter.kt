/*
 * Backs a ViewPager with six fixed background drawables. It creates a stretched ImageView for a
 * page when the pager asks for it and removes that view when the pager drops the page.
 */
package com.obrirel.pocketpro.adapters_auth

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.obrirel.pocketpro.R

class ImageAdapter(private val context: Context) : PagerAdapter() {

    private val images = intArrayOf(
        R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6
    )

    override fun getCount() = images.size

    /**
     * instantiateItem returns the view itself as the page key, so a page matches only the view
     * made for it.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.setImageResource(images[position])
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}

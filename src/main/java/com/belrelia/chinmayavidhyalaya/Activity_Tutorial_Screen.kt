/*
 * Runs a three-page swipeable tutorial and then hands off to sign-up. The slides are built as
 * Slider_Array entries, passed to SliderAdapter and shown in the ViewPager. A page-change listener
 * records the current page, moves the PageIndicatorView and swaps the Skip and Get Started
 * buttons. Skip reads that recorded page to step forward, and Get Started opens Activity_SignUp
 * and closes this screen.
 */
package com.belrelia.chinmayavidhyalaya

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belrelia.chinmayavidhyalaya.adapter_package.SliderAdapter
import com.belrelia.chinmayavidhyalaya.array_package.Slider_Array
import com.rd.PageIndicatorView
import typeface.CustomFontTextView

class Activity_Tutorial_Screen : AppCompatActivity() {
    internal lateinit var viewPager: ViewPager
    private var ll_dots: LinearLayout? = null
    internal var array_list: ArrayList<Slider_Array> = ArrayList()
    internal lateinit var dots: Array<TextView?>
    internal lateinit var adapter: SliderAdapter
    internal lateinit var array_Slider: Slider_Array
    /**
     * Written only by onPageSelected and read by Skip; it starts at 0, matching the indicator's
     * initial selection.
     */
    internal var currentPage: Int = 0
    internal lateinit var pageIndicatorView: PageIndicatorView
    internal lateinit var getStart_tv: CustomFontTextView
    internal lateinit var skip_tv: CustomFontTextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial_screen)

        array_list.clear()

        getStart_tv = findViewById(R.id.getStart_tv) as CustomFontTextView
        skip_tv = findViewById(R.id.skip_tv) as CustomFontTextView
        viewPager = findViewById(R.id.pager) as ViewPager
        ll_dots = findViewById(R.id.ll_dots) as LinearLayout
        pageIndicatorView = findViewById(R.id.pageIndicatorView) as PageIndicatorView

        // The count is fixed at 3 and must match the three slides added below, so adding a slide
        // means changing both.
        pageIndicatorView.setCount(3)
        pageIndicatorView.setSelection(0)

        // Skip advances one page; on the last page it does nothing
        skip_tv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                when(currentPage)
                {
                    // The last index is read at click time; with three slides it is 2, so Skip
                    // moves page 0 to 1 and page 1 to 2.
                    array_list.size-1 ->{

                    }
                    else ->{
                        viewPager.setCurrentItem(currentPage + 1)
                    }
                }
            }
        })

        getStart_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@Activity_Tutorial_Screen, Activity_SignUp::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                // finish() removes this screen from the back stack, so Back from sign-up does not
                // return to the tutorial.
                finish()
            }
        })


        // Slides are added in display order, so each slide's list index is the pager position that
        // onPageSelected compares against.
        array_Slider= Slider_Array("0", R.drawable.pager_1, "", "","0")
        array_list.add(array_Slider)

        array_Slider= Slider_Array("1", R.drawable.pager2, "", "","0")
        array_list.add(array_Slider)

        array_Slider= Slider_Array("2", R.drawable.pager3, "", "","0")
        array_list.add(array_Slider)

        adapter = SliderAdapter(this, array_list)
        viewPager.adapter = adapter


        // ViewPager does not call onPageSelected for the initial page, so the buttons' visibility
        // on page 0 comes from the layout.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The page is stored first so that the next Skip click steps from the newly
                // selected page.
                currentPage=position;

                // Show "get started" only on the last page
                when(position)
                {
                    array_list.size-1 ->{
                        getStart_tv.setVisibility( View.VISIBLE)
                        skip_tv.setVisibility( View.GONE)
                    }
                    else->{
                        getStart_tv.setVisibility( View.GONE)
                        skip_tv.setVisibility( View.VISIBLE)
                    }
                }

                // Keeps the dots in step with swipes as well as Skip clicks; for example, position
                // 2 selects the third dot.
                pageIndicatorView.setSelection(position)
            }

        })
    }
}

/*
 * Inflates the generator layout and looks up every control once, so a fragment reads them as
 * fields instead of calling findViewById; the root must be a ScrollView, or inflate fails with a
 * ClassCastException.
 */
package com.gallabex.zitie.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.gallabex.zitie.R
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputEditText

/** What view binding would generate from fragment_copybook_generator.xml. */
class FragmentCopybookGeneratorBinding private constructor(val root: ScrollView) {
    /**
     * Each lookup runs when the binding is built; an id absent from the layout yields null, which
     * Kotlin rejects here with a NullPointerException because the fields are non-null.
     */
    val textInputEditText: TextInputEditText = root.findViewById(R.id.textInputEditText)
    val fontSizeSlider: Slider = root.findViewById(R.id.fontSizeSlider)
    val fontSizeValueText: TextView = root.findViewById(R.id.fontSizeValueText)
    val gridsPerRowSlider: Slider = root.findViewById(R.id.gridsPerRowSlider)
    val gridsPerRowValueText: TextView = root.findViewById(R.id.gridsPerRowValueText)
    val standardGridBtn: Button = root.findViewById(R.id.standardGridBtn)
    val fieldGridBtn: Button = root.findViewById(R.id.fieldGridBtn)
    val riceGridBtn: Button = root.findViewById(R.id.riceGridBtn)
    val articleModeBtn: Button = root.findViewById(R.id.articleModeBtn)
    val tracingModeBtn: Button = root.findViewById(R.id.tracingModeBtn)
    val generateButton: Button = root.findViewById(R.id.generateButton)
    val exportButton: Button = root.findViewById(R.id.exportButton)
    val printButton: Button = root.findViewById(R.id.printButton)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val imagesContainer: LinearLayout = root.findViewById(R.id.imagesContainer)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCopybookGeneratorBinding {
            // Inflating with attach set to false returns the layout's own root, not the parent,
            // which the cast needs; when attachToParent is true the root is added by hand, and a
            // null parent leaves it unattached.
            val root = inflater.inflate(R.layout.fragment_copybook_generator, parent, false) as ScrollView
            if (attachToParent) parent?.addView(root)
            return FragmentCopybookGeneratorBinding(root)
        }
    }
}

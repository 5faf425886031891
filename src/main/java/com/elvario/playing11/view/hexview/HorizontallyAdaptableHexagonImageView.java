/*
 * Hexagon image view whose width follows its height, so a horizontal hexagon keeps its proportions
 * in a row of fixed height; the image is masked by a horizontal-hexagon SVG.
 */
package com.elvario.playing11.view.hexview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.siyamed.shapeimageview.shader.ShaderHelper;
import com.github.siyamed.shapeimageview.shader.SvgShader;
import com.elvario.playing11.R;

/**
 * Hexagon Image View class that calculates width based on the available height.
 */

public class HorizontallyAdaptableHexagonImageView extends HexagonImageView {
  public HorizontallyAdaptableHexagonImageView(Context context) {
    super(context);
  }

  public HorizontallyAdaptableHexagonImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HorizontallyAdaptableHexagonImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Height comes from the spec size whatever its mode, and the width proposed by the parent is
    // thrown away; a height of 300 gives a width of 346.
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    // width = height * 2 / sqrt(3)
    setMeasuredDimension((int) (height * 1.1547005383), height);
  }

  @Override
  public ShaderHelper createImageViewHelper() {
    return new SvgShader(R.raw.horizontal_hexagon);
  }
}

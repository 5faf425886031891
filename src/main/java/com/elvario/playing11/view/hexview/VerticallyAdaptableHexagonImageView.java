/*
 * Hexagon image view whose height follows its width, so a vertical hexagon keeps its proportions
 * in a column of fixed width; the image is masked by a vertical-hexagon SVG.
 */
package com.elvario.playing11.view.hexview;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.shader.ShaderHelper;
import com.github.siyamed.shapeimageview.shader.SvgShader;
import com.elvario.playing11.R;

/**
 * Hexagon Image View class that calculates height based on the available width.
 */

public class VerticallyAdaptableHexagonImageView extends HexagonImageView {
  public VerticallyAdaptableHexagonImageView(Context context) {
    super(context);
  }

  public VerticallyAdaptableHexagonImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VerticallyAdaptableHexagonImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Unlike the horizontal variant, this uses the width super.onMeasure settled on, not the raw
    // spec; a width of 300 gives a height of 346.
    int width = getMeasuredWidth();
    // calculate height so that it doesn't stretch vertically
    setMeasuredDimension(width, (int) (width * 1.1547005383));
  }

  @Override
  public ShaderHelper createImageViewHelper() {
    return new SvgShader(R.raw.vertical_hexagon);
  }
}

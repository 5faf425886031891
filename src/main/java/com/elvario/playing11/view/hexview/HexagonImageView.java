package com.elvario.playing11.view.hexview;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.ShaderImageView;

/**
 * Base of the hexagon image views; the subclasses supply the hexagon shader and adapt their size.
 */
public abstract class HexagonImageView extends ShaderImageView {
  /**
   * The constructors only pass through, so the view can be built in code or inflated from XML,
   * with or without a style.
   */
  public HexagonImageView(Context context) {
    super(context);
  }

  public HexagonImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HexagonImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}

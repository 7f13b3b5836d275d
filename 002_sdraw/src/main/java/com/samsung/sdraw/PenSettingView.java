/*
 * Builds the pen settings popup as a view tree in code and keeps handles on its parts so they can
 * be wired and updated elsewhere. createView assembles, top to bottom, a title bar with a close
 * button, a scrolling body (stroke preview strip, tool button row, size bar with a dot preview, an
 * opacity row, and a list plus detail panel), and finally the expand handle. setExpanded shows or
 * hides the opacity row and detail panel and swaps the body background and handle icon.
 * drawPreview renders the size dot into a cached bitmap and tints the opacity swatch, and
 * releaseBitmaps frees those bitmaps. createView must run before the other methods, because they
 * dereference the views it creates.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

final class PenSettingView extends DrawableLoader {
	/**
	 * Row holding the four tool ImageButtons; the buttons are private, so this row is the only
	 * non-private handle on them.
	 */
	protected ViewGroup toolButtons;
	/**
	 * Created hidden and shown only by setExpanded(true).
	 */
	protected SettingsDetailView extraPanel;
	protected SettingsListView colorList;
	private ImageButton penButton, brushButton, pencilButton, neonButton;
	

	/**
	 * expandPanel is the scrolling body whose background setExpanded swaps; opacityRow is the row
	 * that holds opacityBar, hidden while collapsed.
	 */
	private View expandPanel, opacityRow;
	private ImageView expandIcon;
	/**
	 * Both bars run from 0 to 39; sizeBar sits under the tool buttons, and opacityBar sits in
	 * opacityRow.
	 */
	protected SeekBar sizeBar,opacityBar;

	/**
	 * Fill shapes inside each bar's progress layer; they start transparent, so a bar shows no fill
	 * until their colour is changed.
	 */
	protected GradientDrawable sizeBarProgress, opacityBarProgress;
	protected View headerView;

	/**
	 * Stroke preview filling the grey strip at the top of the body.
	 */
	protected PenSettingPreView preview;
	private ImageView sizePreview;
	/**
	 * Top layer of the opacity swatch; drawPreview tints it and sets its alpha, while the layer
	 * beneath it is a separate load of the same image.
	 */
	private Drawable opacityDrawable;
	/**
	 * Square bitmaps of previewSize pixels, allocated lazily by drawPreview and freed by
	 * releaseBitmaps.
	 */
	private Bitmap previewBitmap, spareBitmap;

	/**
	 * Close button; it is created and assigned inside createView, so it stays null until then.
	 */
	protected View closeButton;

	public PenSettingView(Context context) {
		super(context);
	}

	@Override
	protected final View createView() {
		LinearLayout rootView = new LinearLayout(context);
		// Width is fixed at 238.5dp and height wraps the content; being clickable lets the root
		// consume taps that land on its own background.
		rootView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(238.5f), LayoutParams.WRAP_CONTENT));
		rootView.setClickable(true);
		rootView.setOrientation(LinearLayout.VERTICAL);

		{
			// The header is built first but added to the root last, so the expand handle ends up
			// at the bottom, below the scrolling body.
			LinearLayout header = new LinearLayout(context);
			header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			header.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/drawingpad_bg_2_2.png"));
			header.setGravity(Gravity.CENTER_HORIZONTAL);
			
			// The expand icon's image is replaced by setExpanded to reflect the current state.
			expandIcon = new ImageView(context);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(30), dpToPx(20));
			iconParams.topMargin = dpToPx(2);
			expandIcon.setLayoutParams(iconParams);
			expandIcon.setPadding(dpToPx(7.5f), dpToPx(2.5f), dpToPx(7.5f), dpToPx(2.5f));
			expandIcon.setFocusable(true);
			expandIcon.setImageDrawable(loadDrawable("/resource/drawable-xhdpi/expand_icon_01.png"));
			header.addView(expandIcon);

			headerView = header;
		}

		{
			FrameLayout upperPanel = new FrameLayout(context);
			upperPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			upperPanel.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/drawingpad_bg_top.png"));
			// Right padding keeps the close button 9dp in from the panel's right edge.
			upperPanel.setPadding(0, dpToPx(8), dpToPx(9), 0);
			
			{
				// Built in its own block and kept in closeButton, so the addView calls below can
				// refer to it.
				ImageButton xButton = new ImageButton(context);
				xButton.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
				xButton.setFocusable(true);
				xButton.setContentDescription("Eraser Settings");
				// loadDrawable takes three image paths here, with null as the third.
				xButton.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/popup_exit.png", "/resource/drawable-xhdpi/popup_exit_press.png", null));
				closeButton = xButton;
			}

			TextView titleText = new TextView(context);
			// The title spans the full width and is 28.5dp tall, so its centred text sits behind
			// the close button's area.
			titleText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(28.5f)));
			titleText.setTextSize(13f);
			titleText.setTextColor(Color.WHITE);
			titleText.setGravity(Gravity.CENTER);
			titleText.setFocusable(true);
			titleText.setText("Pen Settings");
			titleText.setContentDescription("Eraser Settings");

			upperPanel.addView(titleText);
			// Added after the title, so in this FrameLayout the close button is drawn on top of
			// the full-width title.
			upperPanel.addView(closeButton);
			rootView.addView(upperPanel);
		}

		{
			ScrollView scroll = new ScrollView(context);
			// Weight 1 lets the scroll take the space the root gives it; the fading edge,
			// scrollbar and overscroll glow are all switched off.
			scroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
			scroll.setFadingEdgeLength(0);
			scroll.setVerticalScrollBarEnabled(false);
			scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

			LinearLayout mainLayout = new LinearLayout(context);
			// The body has a fixed 237dp height, and its background is the one setExpanded swaps.
			mainLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(237f)));
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/drawingpad_bg.png"));
			mainLayout.setPadding(dpToPx(8), 0, dpToPx(12.5f), 0);

			{
				// The tools row is created here but added to the body only after the preview
				// strip, so it appears below the preview.
				LinearLayout toolsRow = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(54));
				params.topMargin = dpToPx(5);
				params.leftMargin = dpToPx(7);
				toolsRow.setLayoutParams(params);
				penButton = new ImageButton(context);
				penButton.setFocusable(false);
				// For each tool, the second and third paths name the same image and the first
				// names a different one.
				penButton.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/pensetting_icon_pen_unselect.png","/resource/drawable-xhdpi/pensetting_icon_pen.png","/resource/drawable-xhdpi/pensetting_icon_pen.png"));
				toolsRow.addView(penButton);
				brushButton = new ImageButton(context);
				brushButton.setFocusable(false);
				brushButton.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/pensetting_icon_brush_unselect.png","/resource/drawable-xhdpi/pensetting_icon_brush.png","/resource/drawable-xhdpi/pensetting_icon_brush.png"));
				toolsRow.addView(brushButton);
				pencilButton = new ImageButton(context);
				pencilButton.setFocusable(false);
				pencilButton.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/pensetting_icon_pencil_unselect.png","/resource/drawable-xhdpi/pensetting_icon_pencil.png","/resource/drawable-xhdpi/pensetting_icon_pencil.png"));
				toolsRow.addView(pencilButton);
				neonButton = new ImageButton(context);
				neonButton.setFocusable(false);
				neonButton.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/pensetting_icon_neon_unselect.png","/resource/drawable-xhdpi/pensetting_icon_neon.png","/resource/drawable-xhdpi/pensetting_icon_neon.png"));
				toolsRow.addView(neonButton);

				toolButtons = toolsRow;
			}

			{
				// Despite the local name, this row holds opacityBar and the opacity swatch, and it
				// becomes opacityRow.
				LinearLayout sizeRow = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The negative bottom margin lets the view that follows overlap this row by 3dp.
				params.bottomMargin = dpToPx(-3);
				sizeRow.setLayoutParams(params);
				sizeRow.setPadding(dpToPx(5.5f), dpToPx(2f), dpToPx(6.25f), 0);
				sizeRow.setGravity(Gravity.CENTER_VERTICAL);

				SeekBar bar = new SeekBar(context);
				// A width of 0 with weight 1 makes the bar take all the width left after the 36dp
				// swatch and its 4.5dp gap.
				LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
				barParams.rightMargin = dpToPx(4.5f);
				bar.setLayoutParams(barParams);
				bar.setPadding(dpToPx(10), dpToPx(1), dpToPx(10), dpToPx(2));
				// The maximum of 39 gives the bar 40 positions, 0 through 39.
				bar.setMax(39);
				bar.setThumb(loadDrawable("/resource/drawable-xhdpi/eraser_handel.png","/resource/drawable-xhdpi/eraser_handel_press.png",null));

				opacityBarProgress = new GradientDrawable();
				opacityBarProgress.setColor(Color.TRANSPARENT);
				opacityBarProgress.setCornerRadius(dpToPx(5));

				// The ClipDrawable shows a left-hand share of the fill that grows with its level,
				// so the fill widens as progress rises; it is layered over the track image.
				ClipDrawable progressDrawable = new ClipDrawable(opacityBarProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				LayerDrawable progressLayer = new LayerDrawable(new Drawable[] { loadDrawable("/resource/drawable-xhdpi/eraser_bar.9.png"), progressDrawable });

				bar.setProgressDrawable(progressLayer);

				opacityBar = bar;

				sizeRow.addView(opacityBar);

				{
					// This local preview shadows the preview field; it is the opacity swatch, not
					// the PenSettingPreView.
					ImageView preview = new ImageView(context);
					int size = dpToPx(36);
					preview.setLayoutParams(new ViewGroup.LayoutParams(size, size));
					preview.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/pen_size_bg.png"));
					opacityDrawable = loadDrawable("/resource/drawable-xhdpi/pen_opacity_bg.png");
					Drawable baseOpacityDrawable = loadDrawable("/resource/drawable-xhdpi/pen_opacity_bg.png");
					// The layer order puts opacityDrawable on top, so only the top copy is tinted
					// and faded by drawPreview.
					LayerDrawable layer = new LayerDrawable(new Drawable[] { baseOpacityDrawable, opacityDrawable });
					preview.setImageDrawable(layer);

					sizeRow.addView(preview);
				}
				
				// Hidden by default and shown only by setExpanded(true).
				sizeRow.setVisibility(View.GONE);
				opacityRow = sizeRow;
			}
			
			{
				FrameLayout previewContainer = new FrameLayout(context);
				// The preview strip is 54.5dp tall, with a 5dp gap above it.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(54.5f));
				params.topMargin = dpToPx(5);
				previewContainer.setLayoutParams(params);

				// only the top corners are rounded
				float radius = dpToPx(3);
				// The eight values are x/y radius pairs for top-left, top-right, bottom-right and
				// bottom-left; the null inset and inner radii give a solid shape.
				float[] outerRadii = new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
				RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
				ShapeDrawable drawable = new ShapeDrawable(shape);
				drawable.getPaint().setColor(0x997A7A7A);
				previewContainer.setBackgroundDrawable(drawable);

				preview = new PenSettingPreView(context);
				FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
				// This adds one raw pixel, not one dp, to the left margin.
				previewParams.leftMargin+=1;
				preview.setLayoutParams(previewParams);

				previewContainer.addView(preview);
				mainLayout.addView(previewContainer);
			}

			// The order of addView calls sets the vertical order: preview strip, tools, size row,
			// opacity row, then the detail area.
			mainLayout.addView(toolButtons);
			{
				// This second local sizeRow holds sizeBar and the sizePreview dot image.
				LinearLayout sizeRow = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				sizeRow.setLayoutParams(params);
				sizeRow.setPadding(dpToPx(5.5f), dpToPx(11), dpToPx(6.25f), 0);
				sizeRow.setGravity(Gravity.CENTER_VERTICAL);

				SeekBar bar = new SeekBar(context);
				LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
				barParams.rightMargin = dpToPx(4.5f);
				bar.setLayoutParams(barParams);
				bar.setPadding(dpToPx(10), dpToPx(1), dpToPx(10), dpToPx(2));

				bar.setMax(39);
				bar.setThumb(loadDrawable("/resource/drawable-xhdpi/eraser_handel.png", "/resource/drawable-xhdpi/eraser_handel_press.png",null));

				sizeBarProgress = new GradientDrawable();
				sizeBarProgress.setColor(Color.TRANSPARENT);
				sizeBarProgress.setCornerRadius(dpToPx(5));

				ClipDrawable progressDrawable = new ClipDrawable(sizeBarProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				LayerDrawable progressLayer = new LayerDrawable(new Drawable[] { loadDrawable("/resource/drawable-xhdpi/eraser_bar.9.png"),
						progressDrawable });

				bar.setProgressDrawable(progressLayer);

				sizeBar = bar;

				{
					ImageView preview = new ImageView(context);
					// At 37dp with FIT_XY, the square bitmap from drawPreview is stretched to fill
					// the image exactly.
					int size = dpToPx(37);
					preview.setLayoutParams(new ViewGroup.LayoutParams(size, size));
					preview.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/pen_size_bg.png"));
					preview.setScaleType(ScaleType.FIT_XY);

					this.sizePreview = preview;
				}

				sizeRow.addView(sizeBar);
				sizeRow.addView(sizePreview);

				mainLayout.addView(sizeRow);
			}

			// The opacity row was built earlier but is placed after the size row.
			mainLayout.addView(opacityRow);

			{
				LinearLayout detailContainer = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.topMargin = dpToPx(12);
				detailContainer.setLayoutParams(params);
				detailContainer.setOrientation(LinearLayout.VERTICAL);
				detailContainer.setPadding(0, 0, dpToPx(1), 0);

				{
					SettingsListView list = new SettingsListView(context);
					// The list is given a height of 0 with no weight, plus small margins on every
					// side.
					LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
					listParams.topMargin=dpToPx(1);
					listParams.leftMargin=dpToPx(2);
					listParams.rightMargin=dpToPx(1);
					listParams.bottomMargin=dpToPx(1);
					list.setLayoutParams(listParams);
					list.setClickable(true);

					colorList = list;
				}

				{
					SettingsDetailView detail = new SettingsDetailView(context);
					// The detail panel is 55.5dp tall and is hidden at creation below.
					LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(55.5f));
					detailParams.topMargin = dpToPx(1);
					detailParams.leftMargin = dpToPx(3);
					detailParams.rightMargin = dpToPx(1);
					detailParams.bottomMargin = dpToPx(1);
					detail.setLayoutParams(detailParams);
					detail.setClickable(true);
					extraPanel = detail;
				}

				detailContainer.addView(colorList);
				detailContainer.addView(extraPanel);
				// Stays hidden until setExpanded(true) reveals it.
				extraPanel.setVisibility(View.GONE);
				mainLayout.addView(detailContainer);
			}

			expandPanel = mainLayout;
			scroll.addView(expandPanel);
			rootView.addView(scroll);
		}
		// Added after the scroll, so it sits at the very bottom of the vertical root.
		rootView.addView(headerView);

		return rootView;
	}

	/**
	 * Both branches set the same four properties, the body background, handle icon, opacity row
	 * and detail panel, so calling it again with the same value changes nothing.
	 */
	@Override
	protected final void setExpanded(boolean expanded) {
		if(expanded){
			expandPanel.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/drawingpad_bg_2.png"));
			expandIcon.setImageDrawable(loadDrawable("/resource/drawable-xhdpi/expand_icon_02.png"));
			opacityRow.setVisibility(View.VISIBLE);
			extraPanel.setVisibility(View.VISIBLE);
		}else{
			expandPanel.setBackgroundDrawable(loadDrawable("/resource/drawable-xhdpi/drawingpad_bg.png"));
			expandIcon.setImageDrawable(loadDrawable("/resource/drawable-xhdpi/expand_icon_01.png"));
			opacityRow.setVisibility(View.GONE);
			extraPanel.setVisibility(View.GONE);
		}
	}

	private int previewSize = 70;

	/**
	 * index is compared with the Stroke.LineStyle ordinals, color supplies the RGB, alpha matters
	 * only for the Hightlighter style, and size scales the dot.
	 */
	protected final void drawPreview(int index, int color, int alpha, int size) {
		// Both bitmaps are allocated once, at previewSize square, and reused on later calls until
		// releaseBitmaps.
		if (previewBitmap == null)
			previewBitmap = Bitmap.createBitmap(previewSize, previewSize, Config.ARGB_8888);
		if (spareBitmap == null)
			spareBitmap = Bitmap.createBitmap(previewSize, previewSize, Config.ARGB_8888);
		// The bitmap is reused between calls, so the previous dot must be erased first.
		previewBitmap.eraseColor(Color.TRANSPARENT); // clear canvas

		float real_size = size;
		// real_width scales linearly from previewSize at size 50; for example, size 10 gives 14, a
		// radius value of 9.8 and a drawn circle radius of 4.9 px.
		float real_width = previewSize * (real_size / 50f);

		Canvas canvas = new Canvas(previewBitmap);
		Paint paint = new Paint();
		paint.setAlpha(255);
		float radius = (float) (real_width * 0.7);
		// OR-ing with Color.BLACK forces the alpha byte to 0xFF whatever alpha color carried, so
		// the dot is opaque and transparency is shown only on the swatch.
		paint.setColor(
				Color.BLACK | color
				);
		paint.setAntiAlias(true);
		// Very small sizes are clamped, so the drawn circle radius is at least 0.5 px.
		if ((radius) < 1)
			radius = 1;
		// previewSize / 2 is integer division, giving 35, so the centre lands at (34.5, 35.5).
		canvas.drawCircle(previewSize / 2 - 0.5f, previewSize / 2 + 0.5f, radius / 2, paint);
		// A multiply of 0 clears each RGB channel and the add puts in the pen colour, so the
		// swatch takes the pen colour while keeping its own alpha shape.
		opacityDrawable.setColorFilter(new LightingColorFilter(Color.TRANSPARENT, paint.getColor()));
		// Only the Hightlighter style shows the caller's alpha (0 to 255); every other style shows
		// a fixed half opacity of 127.
		if (index == Stroke.LineStyle.Hightlighter.ordinal()) {
			opacityDrawable.setAlpha(alpha);
		} else {
			opacityDrawable.setAlpha(127);
		}
		sizePreview.setImageBitmap(previewBitmap);
		sizeBar.invalidate();
		opacityBar.invalidate();
	}

	/**
	 * Recycles each cached bitmap and nulls its field, so the next drawPreview allocates fresh
	 * ones; sizePreview still references previewBitmap, so call this only once that image is no
	 * longer displayed.
	 */
	protected final void releaseBitmaps() {
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		if (spareBitmap != null && !spareBitmap.isRecycled()) {
			spareBitmap.recycle();
			spareBitmap = null;
		}
	}

}

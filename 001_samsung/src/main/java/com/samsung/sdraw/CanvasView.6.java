package com.samsung.sdraw;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * This class holds the layer of virtual screen and provides users with touch
 * interface through which you can edit objects.
 */
public class CanvasView extends View implements CanvasHost {

	private boolean isPinching = false; //2手指以上放大

	private boolean isRotating = false; //手指抬起是否松开

	private boolean isVisible = true; //false为不显示

	private int touchMode = 0;

    private int horizontalAlpha = 0; //水平方向透明度

    private RectF horizontalScrollRect = null; //水平方向长方形

    private RectF dirtyBounds = null; //竖直方向长方形

    private long horizontalFadeTime = 0; //水平方向触发时间

    private long lastDownTime = 0; //竖直方向触发时间

    private long doubleTapInterval = 500; //触发间隔

	private int currentMode = 0;

	private boolean hasMoved = false;

	private boolean isAttached = false;

	/** True if zoom is locked. */
	private boolean isLocked = false;

	private boolean isPenDown;

	private boolean isScrollable = true;

	private boolean zoomEnabled = true; //zoom是否生效


	private boolean isTouchBusy = false;

	private OnModeChangedListener modeChangedListener; //mode转换监听器

	private ModeContext modeContext;

	private ViewportController canvasMatrix;

	private OnObjectListener objectListener; //object监听器

	int currentLayer = 0;

	PenSettingInfo penSettingInfo;

	private TextSettingInfo textSettingInfo2;

	private SettingView settingView;

	private Rect canvasBounds2;

	private ExEditText editText;

	private boolean textBoxInitialized = false; //editView管理器是否初始化了

	private boolean dirty = false;

	private int historyLimit = 10;

	private int defaultMode = 1;

	boolean fillColorMode = false;

	private boolean customTouchMode = false;

	boolean consumed = false;

	SharedPreferencesManager preferences;

	private boolean stateFlag = false;

	private boolean optionFlag = false;

	public interface OnHistoryChangeListener {
		void onHistoryChanged(boolean undoable, boolean redoable);
	}

	/**
	 *
	 * Handles touch event
	 *
	 * @param event Motion event
	 * @return Returns true if the event is handled.
	 */
	private boolean handleTouchEvent(MotionEvent event) {
		// Returns true unless the viewport controller's own result is passed back, so the view
		// always consumes the event.
		int action = event.getAction();
		if (customTouchMode) {
			// While the pen is down, every event goes to the viewport controller and never to the
			// active mode.
			if (isPenDown) {
				if (canvasMatrix != null) {
                    return canvasMatrix.handleTouch(this, event);
                }
				return true;
			}
			// Two or more pointers start a pinch, except in mode 3, where multi-touch stays with
			// the mode.
			if (canvasMatrix != null && event.getPointerCount() > 1 && modeContext.getMode() != 3) {

				hasMoved = true;

                isPinching = true;

				// When another pointer lands, the mode gets a cancelled copy of the event so it
				// drops the single-finger action it already began. The copy comes from obtain(),
				// so it is recycled here.
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
					MotionEvent focus = MotionEvent.obtain(event);
					focus.setAction(MotionEvent.ACTION_CANCEL);

					modeContext.onTouchEvent(focus);
					focus.recycle();
				}
				return canvasMatrix.handleTouch(this, event);
			}
			// ACTION_UP is compared unmasked, so it matches only when the last pointer goes up. It
			// ends the pinch and lets the controller finish the gesture.
			if (canvasMatrix != null&&action == MotionEvent.ACTION_UP){
                isPinching = false;
                isRotating = true;
				if (canvasMatrix != null) {
                    canvasMatrix.handleTouch(this, event);
                }
            }
			return true;
		}
		
		if (isPenDown) {
			if (canvasMatrix != null) {
                return canvasMatrix.handleTouch(this, event);
            }
			return true;
		}
		
		// Same as the custom branch, except that a busy touch blocks pinching and a pinch removes
		// any queued message 2 from uiHandler.
		if (canvasMatrix != null&&event.getPointerCount() > 1&&
			modeContext.getMode() != 3&&!isTouchBusy) {

            uiHandler.removeMessages(2);

			hasMoved = true;

            isPinching = true;

			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
				MotionEvent focus = MotionEvent.obtain(event);
				focus.setAction(MotionEvent.ACTION_CANCEL);

				modeContext.onTouchEvent(focus);
				focus.recycle();
			}
			return canvasMatrix.handleTouch(this, event);
		}
		if (canvasMatrix != null&&action == MotionEvent.ACTION_UP){
            isPinching = false;
            isRotating = true;
			if (canvasMatrix != null) {
                canvasMatrix.handleTouch(this, event);
            }
        }
		return true;

	}

	/**
	 * Draws the content into the given bitmap in pen mode.
	 * @param bitmap the target bitmap
	 */
	protected void onDraw(Bitmap bitmap) {
		// Forces pen mode and resizes the canvas to the bitmap before drawing into it.
		if (modeContext != null && bitmap != null) {
			setCanvasSize(bitmap.getWidth(), bitmap.getHeight());
			changeModeTo(1);
			Canvas canvas = new Canvas(bitmap);
			modeContext.onDraw(canvas);
		}
	}

	/**
	 * It calls {@link ModeContext#onDraw(Canvas)}.
	 * @param canvas a canvas
	 */
	public void onDraw(Canvas canvas) {
		if (modeContext == null) {
			return;
        }
		// Nothing is drawn while the mode context reports no screen update.
		if (modeContext.isBUpdateScreen()) {
			Logger.log("CanvasView onDraw");
			canvas.save();
			// Clips to the padded area and shifts the origin, so modes draw in content
			// coordinates.
			Rect clip = new Rect(getPaddingLeft(), getPaddingTop(), getWidth()
					- getPaddingRight(), getHeight() - getPaddingBottom());
			canvas.clipRect(clip);
			canvas.translate(getPaddingLeft(), getPaddingTop());

			// The viewport controller is created on the first draw and covers canvasBounds2.
			if (canvasMatrix == null) {
				canvasMatrix = new ViewportController(getContext(),
						canvasBounds2, new Rect());
				if (canvasMatrix == null) {
					canvas.restore();
					return;
				}
			}
			if (modeContext == null) {
				canvas.restore();
				throw new NullPointerException();
			}
			if (modeContext.mode == null) {
				// Pen mode is the fallback when no mode is set.
				modeContext.mode = new PenMode();
            }
			modeContext.mode.setAnimating(canvasMatrix.isAnimating());
			modeContext.onDraw(canvas);
			canvas.restore();
			// Scroll bars are drawn after restore, so they use view coordinates and ignore
			// padding.
			drawScrollBars(canvas);

		}
	}

	/**
	 * 绘制滚动条
	 *
	 * @param canvas
	 */
	private void drawScrollBars(Canvas canvas) {
		if (!isVisible) {
			return;
        }
		if (modeContext == null) {
			return;
        }
		canvas.save();

        //handler fade process
        if (isPinching) {
			horizontalFadeTime = System.currentTimeMillis();
			lastDownTime = System.currentTimeMillis();
			touchMode += 20;
			horizontalAlpha += 20;
			if (touchMode < 255 && horizontalAlpha < 255) {
                invalidate();
            } else {
                if (touchMode > 255) {
                    touchMode = 255;
                }
                if (horizontalAlpha > 255) {
                    horizontalAlpha = 255;
                }
            }
		} else {
			//decrease
			if (horizontalFadeTime != 0 && System.currentTimeMillis() - horizontalFadeTime > doubleTapInterval) {
				horizontalAlpha -= 20;
			}
			if (lastDownTime != 0 && System.currentTimeMillis() - lastDownTime > doubleTapInterval) {
				touchMode -= 20;
			}
			if (touchMode > 0 && horizontalAlpha > 0) {
                invalidate();
            } else {
                // A value can fall below zero before this clamp. Clearing its timestamp stops
                // further decrements.
                if (touchMode <= 0) {
                    lastDownTime = 0;
                    touchMode = 0;
                }
                if (horizontalAlpha <= 0) {
                    horizontalFadeTime = 0;
                    horizontalAlpha = 0;
                }

                // Redrawing continues until both bars have faded out.
                if (touchMode > 0 || horizontalAlpha > 0){
                    invalidate();
                }
            }
		}

        Paint verticalPaint = new Paint();
        Paint horizontalPaint = new Paint();
        verticalPaint.setColor(Color.DKGRAY);
        horizontalPaint.setColor(Color.DKGRAY);

        // A bar is hidden when the zoomed canvas fits inside the view along that axis.
        if (canvasBounds2.height() * canvasMatrix.getZoom() <= getHeight()) {
            verticalPaint.setAlpha(0);
        } else{
            verticalPaint.setAlpha(touchMode);
        }

        if (canvasBounds2.width() * canvasMatrix.getZoom() <= getWidth()) {
            horizontalPaint.setAlpha(0);
        } else {
            horizontalPaint.setAlpha(horizontalAlpha);
        }
        float zoom = 1;
        if (canvasMatrix != null) {
            zoom = canvasMatrix.getZoom();
        }
		// historyLimit is used as the bar thickness in pixels. When one bar is hidden, the other
		// spans the full side instead of stopping short of the corner.
		int scrollLength = historyLimit; //scrollLength表示两个滚动条带来的长度
		int tempScrollLength = historyLimit;

		if (horizontalPaint.getAlpha() == 0) {
            scrollLength = 0;
        }
		if (verticalPaint.getAlpha() == 0) {
            tempScrollLength = 0;
        }
		float rule = 0;//长度
		// The zero check avoids dividing by a zero zoom.
		if (zoom != 0) {
			// Bar length is the visible fraction of the track. For example, with view width 1000,
			// canvas width 2000, zoom 1 and the vertical bar shown: (1000 - 10) * 1000 / 2000 =
			// 495 px.
			rule = ((getWidth() - tempScrollLength) * getWidth() / (canvasBounds2.width() * zoom));
		}
		horizontalScrollRect = new RectF(0, getHeight() - historyLimit, rule, getHeight());

		float left = 0;//移动距离，单位像素

        if (canvasMatrix != null) {
            // The pan is scaled by the same ratio. In that example, panX -500 gives -500 * 1000 /
            // 2000 * 990 / 1000 = -247.5, and offsetting by -left moves the bar 247.5 px right.
            left = (canvasMatrix.getPanX() * getWidth() / (canvasBounds2.width() * zoom))
                    * ((getWidth() - tempScrollLength) / (float) getWidth());
        }
		horizontalScrollRect.offset(-left, 0);
		canvas.drawRoundRect(horizontalScrollRect, 5, 5, horizontalPaint);

		float high = 0;//高度
		if (zoom != 0) {
			high = ((getHeight() - scrollLength) * getHeight() / (canvasBounds2.height() * zoom));
		}
		// The vertical bar uses the same formulas along the height and is held in dirtyBounds.
		dirtyBounds = new RectF(getWidth() - historyLimit, 0, getWidth(), high);
		float top = 0;
		if (canvasMatrix != null) {
			top = (canvasMatrix.getPanY() * getHeight() / (canvasBounds2.height() * zoom))
					* ((getHeight() - scrollLength) / (float) getHeight());
		}
		dirtyBounds.offset(0, -top);
		canvas.drawRoundRect(dirtyBounds, 5, 5, verticalPaint);
		canvas.restore();
	}

	/**
	 *
	 * Makes merged bitmap.
	 *
	 * @param bOnlyIncludeForegroud
	 *            Set true to ignore image backgrounds in the image.
	 * @return New bitmap with views.
	 */
	@SuppressWarnings("rawtypes")
	public Bitmap getBitmap(boolean bOnlyIncludeForegroud) {
		if (modeContext == null) {
			return null;
		}
		// The result takes the size of layer 3.
		Bitmap tempBitmap = modeContext.stage.getLayerBitmap(3);
		Bitmap bitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
		// In drawing-only mode the result is layer 0, when a background layer exists, with layer 3
		// on top.
		if (modeContext.setting.isDrawingOnly()) {
			if (modeContext.setting.hasBackgroundLayer()) {
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(0), 0, 0, null);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(3), 0, 0, null);
			} else {
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(3), 0, 0, null);
			}
			return bitmap;
		} else {
			// Without the foreground-only flag, drawBackgroundTheme runs first. Otherwise the
			// layer the sprites go into is erased.
			if (!bOnlyIncludeForegroud) {
				modeContext.stage.drawBackgroundTheme();
			} else if (modeContext.setting.hasBackgroundLayer()) {
				modeContext.stage.listOfLayers.get(2).erase();
			} else {
				modeContext.stage.listOfLayers.get(4).erase();
			}

			LinkedList imgNormal = modeContext.stage.getNormalSprites(ImageSprite2.class);
			LinkedList imgDimming = modeContext.stage.getDimmingSprites(ImageSprite2.class);
			LinkedList txtNormal = modeContext.stage.getNormalSprites(TextSprite.class);
			LinkedList txtDimming = modeContext.stage.getDimmingSprites(TextSprite.class);
			AbstractSprite selectedSprite = null;
			ArrayList<AbstractSprite> selectedObjectList = modeContext.stage.getSelectedSprites();
            // Only the first selected sprite is considered. It is made visible so that it appears
            // in the result.
            if (selectedObjectList.size() != 0) {
				selectedSprite = selectedObjectList.get(0);
				selectedSprite.setVisible(true);
			}
			// Sprites are rendered into layer 2, which goes under layer 0, or into layer 4. Layer
			// 3 goes on top. The sprite layer is cleared once it has been copied.
			if (modeContext.setting.hasBackgroundLayer()) {
				modeContext.stage.renderSprites(2, imgNormal);
				modeContext.stage.renderSprites(2, txtNormal);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(2), 0, 0, null);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(0), 0, 0, null);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(4), 0, 0, null);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(3), 0, 0, null);
				modeContext.stage.clearLayer(2);
			} else {
				modeContext.stage.renderSprites(4, imgDimming);
				modeContext.stage.renderSprites(4, txtDimming);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(4), 0, 0, null);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(3), 0, 0, null);
				modeContext.stage.clearLayer(4);
			}
			// Restores the on-screen state: the theme is redrawn and every sprite except the
			// selected one is re-rendered. A selected text sprite is hidden again.
			modeContext.stage.drawBackgroundTheme();
			if (modeContext.setting.hasBackgroundLayer()) {
				if (selectedObjectList.size() == 0) {
					modeContext.stage.renderSprites(2, imgNormal);
					modeContext.stage.renderSprites(2, txtNormal);
				} else {
					if (selectedSprite instanceof TextSprite) {
						modeContext.stage.renderSprites(2, imgNormal);
						selectedSprite.setVisible(false);
						modeContext.stage.renderSpritesExcept(2, txtNormal, selectedSprite);
					} else if (selectedSprite instanceof ImageSprite2) {
						modeContext.stage.renderSpritesExcept(2, imgNormal, selectedSprite);
						modeContext.stage.renderSprites(2, txtNormal);
					}
				}
			} else {
				if (selectedObjectList.size() == 0) {
					modeContext.stage.renderSprites(4, imgDimming);
					modeContext.stage.renderSprites(4, txtDimming);
				} else {
					if (selectedSprite instanceof TextSprite) {
						modeContext.stage.renderSprites(4, imgDimming);
						selectedSprite.setVisible(false);
						modeContext.stage.renderSpritesExcept(4, txtDimming, selectedSprite);
					} else if (selectedSprite instanceof ImageSprite2) {
						modeContext.stage.renderSpritesExcept(4, imgDimming, selectedSprite);
						modeContext.stage.renderSprites(4, txtDimming);
					}
				}
			}
			return bitmap;
		}
	}

	/**
	 * Sets bitmap.
	 *
	 * @param bmp
	 *            The bitmap to set.
	 * @param bCopyBimap
	 *            Set true to pass a copy of bitmap instead of the original.
	 */
	public void setBitmap(Bitmap bmp, boolean bCopyBimap) {
		if (bmp == null) {
			return;
        }
		// An immutable bitmap is ignored unless a copy is requested.
		if (bmp.isMutable() || bCopyBimap) {
			Bitmap bmpCopy = bmp;
			if (bCopyBimap) {
				// The copy is only drawn from and is recycled at the end of this method. The
				// caller's bitmap is never recycled here.
				bmpCopy = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                Canvas canvas = new Canvas(bmpCopy);
				canvas.drawBitmap(bmp, 0, 0, null);
			}
			// After the stage is cleared, listeners hear that all objects were removed and that
			// neither undo nor redo is available.
			modeContext.stage.clearStage();

			Canvas canvas;
            // The pixels go into both the backing bitmap and the layer canvas: layer 0 when there
            // is a background layer, layer 3 when there is not.
            if (modeContext.setting.hasBackgroundLayer()) {
                canvas = new Canvas(modeContext.stage.backgroundBitmap);
                canvas.drawBitmap(bmpCopy, 0, 0, null);
                canvas = modeContext.stage.getLayerCanvas(0);
            } else {
                canvas = new Canvas(modeContext.stage.fixedSprites2);
                canvas.drawBitmap(bmpCopy, 0, 0, null);
                canvas = modeContext.stage.getLayerCanvas(3);
            }
			canvas.drawBitmap(bmpCopy, 0, 0, null);
			if (objectListener != null) {
				objectListener.onObjectClearAll(true);
			}
			if (modeContext.historyChangeListener != null) {
                modeContext.historyChangeListener.onHistoryChanged(false, false);
            }
			invalidate();
			if (bCopyBimap) {
                bmpCopy.recycle();
            }
		}
	}

	/**
	 *
	 * Gets the byte array representation of this view. This method gets the
	 * results from {@link CanvasView#getBitmap(boolean)} in PNG format.
	 *
	 * @return Png format byte array
	 */
	public byte[] getData() {
		if (modeContext == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// getBitmap(false) includes the background theme.
		Bitmap bitmap = getBitmap(false);
		if (bitmap != null) {
            // PNG is lossless, so the quality argument 0 has no effect. If no bitmap was produced,
            // an empty array is returned.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
        }
		return baos.toByteArray();
	}

	/**
	 * Sets byte array image.
	 *
	 * @param data
	 *            png format byte array
	 */
	public void setData(byte[] data) {
		if (data == null) {
			return;
        }
		// Data that cannot be decoded leaves the view unchanged.
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bmp == null) {
			return;
        }
		// Same layering as setBitmap, but with no clear-all callback and no invalidate. The image
		// appears on the next redraw.
		modeContext.stage.clearStage();
		Canvas canvas;
        if (modeContext.setting.hasBackgroundLayer()) {
            canvas = new Canvas(modeContext.stage.backgroundBitmap);
            canvas.drawBitmap(bmp, 0, 0, null);
            canvas = modeContext.stage.getLayerCanvas(0);
			canvas.drawBitmap(bmp, 0, 0, null);
		} else {
            canvas = new Canvas(modeContext.stage.fixedSprites2);
            canvas.drawBitmap(bmp, 0, 0, null);
            canvas = modeContext.stage.getLayerCanvas(3);
			canvas.drawBitmap(bmp, 0, 0, null);
		}
		if (modeContext.historyChangeListener != null) {
            modeContext.historyChangeListener.onHistoryChanged(false, false);
        }
	}

    /**
     *
     * rotate a selected Image Sprite.
     *
     * @param left
     *            true and false for rotaion direction.
     */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void rotateImageSprite(boolean left) {
		// Acts only in mode 3, where the current mode is cast to SelectMode.
		if (modeContext.getMode() == 3) {
			LinkedList<AbstractSprite> sprites = modeContext.stage.getSprites();
			int size = sprites.size();
			for (int i = 0; i < size; i++) {
				AbstractSprite sprite = sprites.get(i);
				if (sprite instanceof ImageSprite2) {
					if (sprite.isSelected()) {
						ImageSprite2 imageSprite = (ImageSprite2) sprite;
						// Only the first selected image is turned: left gives -90 degrees,
						// otherwise 90. The old angle is passed to rotateSprite together with the
						// new one.
						int oldAngle = imageSprite.angle;
						int angle;
						if (left) {
                            angle = -90;
                        } else {
                            angle = 90;
                        }
						imageSprite.rotate(angle);
						modeContext.stage.rotateSprite(sprite, imageSprite.angle, oldAngle, true);
						break;
					}
				}
			}
			((SelectMode) modeContext.mode).updateSelection(modeContext);
			if (modeContext.historyChangeListener != null) {
                modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                        modeContext.stage.isRedoable());
            }
		}
	}

	/**
	 *
	 * delete a selected sprite.Image Sprite or Text Sprite
	 *
	 * @return The result delete or not the sprite.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean deleteSelectedObject() {

		LinkedList<AbstractSprite> sprites = modeContext.stage.getSprites();
		//delete image sprite2
		for (AbstractSprite sprite : sprites) {
			if (sprite.isSelected()) {
				if (sprite instanceof ImageSprite2) {
					if (objectListener != null) {
                        objectListener.onObjectSelected(((ImageSprite2) sprite).getObjectInfo(), false);
                    }
					modeContext.stage.deleteSprite(sprite, true);

					// Returns to the mode that drawImageObject recorded before it forced select
					// mode.
					changeModeTo(defaultMode);

					modeContext.invalidate();
					if (modeContext.historyChangeListener != null) {
                        modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                                modeContext.stage.isRedoable());
                    }
					return true;
					//delete text sprite
				} else if (sprite instanceof TextSprite) {
					//set mode to Text mode for applying the input text
					modeContext.getTextMode().onFinishJob(modeContext);

					if (objectListener != null) {
						objectListener.onObjectSelected(
								((TextSprite) sprite).getObjectInfo(),
								false);
                    }
					modeContext.stage.deleteSprite(sprite, true);
					sprite.deselect();
					showTextBox(false);

                    restoreTextSettingInfo();
					if (editText != null) {
                        editText.setText("");
					}
					modeContext.onActivate(true);
					if (modeContext.historyChangeListener != null) {
                        modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                                modeContext.stage.isRedoable());
                    }
					return true;
				}
			}

		}
		// With nothing selected, closing an open text box counts as a deletion.
		if(isShowTextBox()){
			showTextBox(false);
			restoreTextSettingInfo();
			if (editText != null) {
                editText.setText("");
			}
			return true;
		}
		return false;
	}

	/**
	 *
	 * Draw Image Sprite2 object.
	 * 
	 * @param info
	 *            have all related information when image is saved.
	 * @param bSelect
	 *            set true to make image as selected image.
	 *
	 * @return true draw object success
	 *         false draw object failed.
	 */
	@SuppressWarnings("rawtypes")
	protected boolean drawImageObject(ImageInfo info, boolean bSelect) {
		if (modeContext!=null&&modeContext.setting.isDrawingOnly()) {
			return false;
		}
		// info.getImg() must not be null, because this check runs before the modeContext null
		// check.
		if (info.getImg().isRecycled()) {
			return false;
		}
		if (modeContext == null || modeContext.factory == null) {
			return false;
		}
		Canvas canvas = new Canvas();
		// The image is copied into a new ARGB_8888 bitmap so the sprite gets its own mutable
		// pixels.
		Bitmap oriBmp = Bitmap.createBitmap(info.getImg().getWidth(), info
				.getImg().getHeight(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(oriBmp);
		canvas.drawBitmap(info.getImg(), 0, 0, new Paint());
		RectF rect = info.getRect();
		float degree = info.getAngle();
		PointF size = new PointF(rect.width(), rect.height());
		PointF pos = new PointF(rect.left, rect.top);
		ImageSprite2 sprite = null;
		// Layer ID 0 maps to sprite layer 2, and any other ID maps to layer 4.
		if (info.getLayerID() == 0) {
			sprite = modeContext.factory.createImageSprite((int) pos.x, (int) pos.y,
                    (int) size.x, (int) size.y, 2);
		} else {
			sprite = modeContext.factory.createImageSprite((int) pos.x, (int) pos.y,
                    (int) size.x, (int) size.y, 4);
		}
		sprite.objectID = info.getID();
		sprite.setImage(oriBmp);
		sprite.rotate((int) degree);
		if (bSelect) {
			// The current mode is remembered so that deleting the object can return to it.
			if (getMode() != 3) {
                defaultMode = getMode();
            }
			sprite.select();
			modeContext.changeModeTo(3);
			if (modeChangedListener != null) {
                modeChangedListener.onModeChanged(3);
            }
		}
		modeContext.stage.addSprite(sprite, true);
		// Layers 2 and 4 are re-rendered without the selected object. When selecting, this method
		// draws the object on layer 1 instead.
		if (!bSelect) {
			LinkedList tempList2 = modeContext.stage
					.getNormalSprites(ImageSprite2.class);
			LinkedList tempList3 = modeContext.stage
					.getDimmingSprites(ImageSprite2.class);
			LinkedList tempList4 = modeContext.stage
					.getNormalSprites(TextSprite.class);

			LinkedList tempList5 = modeContext.stage
					.getDimmingSprites(TextSprite.class);
			ArrayList<AbstractSprite> selectedObjectList = modeContext.stage.getSelectedSprites();
			AbstractSprite selectedObject = null;
			for (AbstractSprite obj : selectedObjectList) {
				if(obj.isSelected()){
					selectedObject = obj;
					break;
				}
			}
			if(selectedObject instanceof ImageSprite2){
				modeContext.stage.renderSpritesExcept(2, tempList2, selectedObject);
				modeContext.stage.renderSprites(2, tempList4);
				modeContext.stage.renderSpritesExcept(4, tempList3, selectedObject);
				modeContext.stage.renderSprites(4, tempList5);
			}else {
				modeContext.stage.renderSprites(2, tempList2);
				modeContext.stage.renderSpritesExcept(2, tempList4, selectedObject);
				modeContext.stage.renderSprites(4, tempList3);
				modeContext.stage.renderSpritesExcept(4, tempList5, selectedObject);
			}
		} else {
			if (objectListener != null) {
                objectListener.onObjectSelected(sprite.getObjectInfo(), true);
            }
			modeContext.stage.renderSprite(1, sprite);
		}
		modeContext.invalidate();
		return true;
	}

	/**
	 * Disposes the object of this view because an UI object cannot be
	 * deallocated properly.
	 */
	protected void dispose() {
			modeContext.dispose();
	}

	/**
	 *
	 * Changes to a certain mode.
	 *
	 * @param mode The mode to change to. It should be one of the defined mode.
	 */
	public void changeModeTo(final int mode) {
		// Returns without notifying the listener when the mode is unchanged or no mode is set. A
		// number outside 1 to 5 changes nothing but is still reported to the listener.
		if (modeContext.mode == null || modeContext.getMode() == mode) {
			return;
        }
		if (isAttached) {
			setZoomEnable(true);
			isAttached = false;
		}

		if(mode==1){
			// Leaving text mode turns zoom back on if text mode had locked it.
			if (isLocked) {
				setZoomEnable(true);
				isLocked = false;
			}
			this.toggleEraser(false);
			if (isScrollable) {
				modeContext.changeModeTo(1);
			} else {
				// When the canvas is not scrollable, leaving mode 4 refits the zoom to the view.
				int preMode = modeContext.getMode();
				modeContext.changeModeTo(1);

				if (preMode == 4&&!isScrollable) {
					updateFitZoom(getWidth(), getHeight());
				}

			}
		}else if(mode==2) {
			if (isLocked) {
				setZoomEnable(true);
				isLocked = false;
			}
			if (this.getMode() == 1 && penSettingInfo != null&&penSettingInfo.getPenType()!=4) {
				// Leaving pen mode records the pen type as currentLayer, except for pen type 4.
				this.currentLayer = penSettingInfo.getPenType();//获取当前画笔的layer
			}
			this.toggleEraser(true);
			if (isScrollable) {
				modeContext.changeModeTo(2);
			} else {
				int preMode = modeContext.getMode();
				modeContext.changeModeTo(2);

				if (preMode == 4&&!isScrollable) {
					updateFitZoom(getWidth(), getHeight());
				}

			}
		}else if(mode==3){

			// Mode 3 is refused in drawing-only mode, and the listener is not notified.
			if (modeContext.setting.isDrawingOnly()) {
				return;
			}
			if (isLocked) {
				setZoomEnable(true);
				isLocked = false;
			}
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();//获取当前画笔的layer
			}
			if (isScrollable) {
				modeContext.changeModeTo(3);
			} else {
				int preMode = modeContext.getMode();
				modeContext.changeModeTo(3);

				if (preMode == 4) {
					updateFitZoom(getWidth(), getHeight());
				}

			}
		}else if(mode==4){
			if (modeContext.setting.isDrawingOnly()) {
				return;
			}
			// The edit views are built only once, on the first entry into mode 4.
			if (!textBoxInitialized) {
                initEditViews();
                textBoxInitialized = true;
            }
			if (settingView != null) {
                settingView.closeView();
            }
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();//获取当前画笔的layer
			}
			modeContext.changeModeTo(4);

			// Without scrolling, text mode pins zoom at 1.0 and disables it. isLocked is set only
			// if zoom was enabled, so leaving re-enables only what was disabled here.
			if (!isScrollable) {
				setMinZoom(1.0f);
				zoomTo(1.0f);
				if (zoomEnabled) {
					isLocked = true;
					setZoomEnable(false);
				}
			}
		}
		else if(mode==5) {
			if(isLocked){
				setZoomEnable(true);
				isLocked = false;
			}
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();//获取当前画笔的layer
			}
			if (isScrollable) {
				modeContext.changeModeTo(5);
			} else {
				int preMode = modeContext.getMode();
				modeContext.changeModeTo(5);

				if (preMode == 4) {
					updateFitZoom(getWidth(), getHeight());
				}

			}
		}

		if (modeChangedListener != null) {
			modeChangedListener.onModeChanged(mode);
		}

	}

    /**
     * Same mode switch as changeModeTo, but with no zoom handling, no edit-view setup and no
     * listener notification.
     */
    private void applyMode(int mode) {
        if(modeContext.mode==null||modeContext.getMode() == mode){
            return;
        }
		if(mode==1){
			this.toggleEraser(false);
			modeContext.changeModeTo(1);
		}else if(mode==2) {
			if(this.getMode() == 1&&penSettingInfo!=null&&penSettingInfo.getPenType()!=4){
				this.currentLayer = penSettingInfo.getPenType();//获取画笔layer
			}
			this.toggleEraser(true);

			modeContext.changeModeTo(2);
		}else if(mode==3){

			if (modeContext.setting.isDrawingOnly()) {
				return;
			}
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();//获取画笔layer
			}
			modeContext.changeModeTo(3);

		}else if(mode==4){
			if (modeContext.setting.isDrawingOnly()) {
				return;
			}

			if (settingView != null) {
                settingView.closeView();
            }
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();
			}
			modeContext.changeModeTo(4);

		}
		else if(mode==5) {
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();
			}
			modeContext.changeModeTo(5);

		}

	}

	/**
	 * get modeContext, allow two classes share space.
	 * @return gets the current instance of modeContext.
	 */
	ModeContext getModeContext(){
		return modeContext;
	}

    public void setOnHistoryChangeListener(OnHistoryChangeListener listener) {
		modeContext.historyChangeListener = listener;
	}

	/**
	 * Check if an undo action is available.
	 *
	 * @return Returns true when undo action is available.
	 */
	public boolean isUndoable() {
		return modeContext.isUndoable();
	}

	/**
	 * Check if a redo action is available.
	 *
	 * @return Returns true when redo action is available.
	 */
	public boolean isRedoable() {
		return modeContext.isRedoable();
	}

	/**
	 * Undo the last action.
	 *
	 * @return Returns true on successful undo.
	 */
	public boolean undo() {
		if(modeContext==null){
			return false;
		}
		// Undo is refused when the setting disables historical operations.
		if(modeContext.setting!=null&&!modeContext.setting.bHistoricalOperationSupport){
			return false;
		}
		if (!modeContext.isUndoable()) {
            return false;
        }
		modeContext.undo();

		// After an undo, the delayed task is restarted when the view is not dirty and currentMode
		// is 2.
		if (!dirty && currentMode == 2) {
            cancelDelayedTask();
            startDelayedTask();
        }

		// An open text box is closed after an undo.
		if (isShowTextBox()) {
			showTextBox(false);
			restoreTextSettingInfo();
		}

		return true;
	}

}

/*
 * Converts each NV21 camera frame to RGB, turns it to match the camera setting, passes it to a
 * Luxand face tracker and draws a box and name over each tracked face during onDraw. Names the
 * tracker returns are compared with the uuids in StaffLandscapeIdentify.staffList, and matches are
 * appended to that class's shared static lists. The caller must set nv21Frame, rgbBuffer,
 * imageWidth, imageHeight and tracker before a frame is drawn. While pauseState is 1 or frameState
 * is not -1, onDraw skips all processing.
 */
package com.calralio.riims.school.attendance.multiple.landscape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.school.attendance.single.FaceRect;
import com.luxand.FSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class FaceTrackingView extends View
{
	int imageWidth;
	int imageHeight;
	private String currentName;
	/**
	 * When this is 1, onDraw does no tracking and sets frameShown to 1 to report that a paused
	 * frame was shown.
	 */
	int pauseState;
	int frameShown;
	/**
	 * When true, the frame is turned by 90 degrees, so the drawn width comes from imageHeight.
	 */
	boolean rotated;

	public FSDK.HTracker tracker;

	Paint countPaint;
	Paint namePaint;

	Paint blueTextPaint;
	Paint blueBoxPaint;

	Paint greenBoxPaint;

	byte[] nv21Frame;
	/**
	 * Must hold at least imageWidth * imageHeight * 3 bytes, because yuvToRgb writes three bytes
	 * per pixel.
	 */
	byte[] rgbBuffer;

	/**
	 * Sizes every per-face array, and is the most face slots the tracker output can fill.
	 */
	int maxFaces = 20;
	final FSDK.FSDK_Features[] facialFeatures = new FSDK.FSDK_Features[maxFaces];

	final FaceRect[] faceRects = new FaceRect[maxFaces];

	final long[] IDs = new long[maxFaces];

	final Lock lock = new ReentrantLock();

	/**
	 * onDraw only processes a frame while this is -1; nothing in this class changes it.
	 */
	int frameState = -1;

	public FaceTrackingView(Context context, long mTracker)
	{
		super(context);

		// Each feature slot is allocated once here, so later code can read any index without a
		// null check.
		for(int i=0; i<maxFaces; ++i)
			facialFeatures[i] = new FSDK.FSDK_Features();

		pauseState = 0;
		frameShown = 0;
		rotated = false;

		// Initialize paint objects
		countPaint = new Paint();
		countPaint.setStyle(Paint.Style.FILL);
		countPaint.setColor(Color.GREEN);
		// The text size scales with StaffLandscapeIdentify.fontScale, but onDraw overrides
		// countPaint's size each frame with canvasHeight / 20.
		countPaint.setTextSize(25*StaffLandscapeIdentify.fontScale);
		countPaint.setTextAlign(Paint.Align.CENTER);

		namePaint = new Paint();
		namePaint.setStyle(Paint.Style.FILL);
		namePaint.setColor(Color.GREEN);
		namePaint.setTextSize(25*StaffLandscapeIdentify.fontScale);
		namePaint.setTextAlign(Paint.Align.CENTER);

		blueTextPaint = new Paint();
		blueTextPaint.setStyle(Paint.Style.FILL);
		blueTextPaint.setColor(Color.BLUE);
		blueTextPaint.setTextSize(25*StaffLandscapeIdentify.fontScale);
		blueTextPaint.setTextAlign(Paint.Align.CENTER);

		blueBoxPaint = new Paint();
		blueBoxPaint.setStyle(Paint.Style.STROKE);
		blueBoxPaint.setStrokeWidth(8);
		blueBoxPaint.setColor(Color.BLUE);
		blueBoxPaint.setTextSize(25*StaffLandscapeIdentify.fontScale);

		greenBoxPaint = new Paint();
		greenBoxPaint.setStyle(Paint.Style.STROKE);
		greenBoxPaint.setStrokeWidth(10);
		greenBoxPaint.setColor(Color.GREEN);
		greenBoxPaint.setTextSize(25*StaffLandscapeIdentify.fontScale);

		nv21Frame = null;
		rgbBuffer = null;
	}

	// Method to convert YUV to RGB
	public static void yuvToRgb(byte[] rgbData, byte[] yuvData, int width, int height)
	{
		// The Y plane takes the first width * height bytes, and interleaved chroma follows it. One
		// chroma row serves two luma rows, hence j >> 1.
		final int frameSize = width * height;

		for (int j = 0, yp = 0; j < height; j++)
		{
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;

			for (int i = 0; i < width; i++, yp++)
			{
				int y = (0xff & yuvData[yp]) - 16;

				if (y < 0)
					y = 0;

				// One V,U pair, read in that order as NV21 stores it, covers two neighbouring
				// pixels, so it is read only on even columns.
				if ((i & 1) == 0)
				{
					v = (0xff & yuvData[uvp++]) - 128;
					u = (0xff & yuvData[uvp++]) - 128;
				}

				// Fixed-point math with coefficients scaled by 1024. For a luma byte of 235 with
				// neutral chroma, y is 219, y1192 is 261048, and 261048 >> 10 gives 254 for each
				// channel.
				int y1192 = 1192 * y;

				int r = (y1192 + 1634 * v);
				int g = (y1192 - 833 * v - 400 * u);
				int b = (y1192 + 2066 * u);

				// 262143 is 2^18 - 1, so after the shift by 10 each channel fits in 0..255.
				r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
				g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
				b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

				rgbData[yp*3] = (byte) ((r >> 10) & 0xff);
				rgbData[yp*3 + 1] = (byte) ((g >> 10) & 0xff);
				rgbData[yp*3 + 2] = (byte) ((b >> 10) & 0xff);
			}
		}
	}

	/**
	 * Builds a record from the staff uuid, the name and today's date, and adds it to selectedList.
	 * namePart goes into pendingVerifications, which callers check so that a name is recorded only
	 * once.
	 */
	private void recordRecognition(StaffEnrollmentTable staffEnrollmentEntity, String namePart, long faceId, String todayDate, ArrayList<String> pendingVerifications)
	{
		StaffAttendanceTransactionTable recTable = new StaffAttendanceTransactionTable();
		recTable.setStaffId(String.valueOf(staffEnrollmentEntity.getUuid()));
		recTable.setColumn1(staffEnrollmentEntity.getName());
		recTable.setDate(todayDate + "");
		pendingVerifications.add(namePart);
		StaffLandscapeIdentify.selectedList.add(recTable);
	}


	/**
	 * Builds a record marked as not manual, adds it to recognizedList and adds the staff name to
	 * matchedList, which callers check to avoid duplicates.
	 */
	private void recordAttendance(StaffEnrollmentTable staffEnrollmentEntity, String namePart, long faceId, String todayDate, long faceIdAgain, List<StaffAttendanceTransactionTable> recognizedList)
	{
		StaffAttendanceTransactionTable recTable = new StaffAttendanceTransactionTable();
		recTable.setStaffId(String.valueOf(staffEnrollmentEntity.getUuid()));
		recTable.setColumn1(staffEnrollmentEntity.getName());
		recTable.setDate(todayDate + "");
		recTable.setManual(false);
		StaffLandscapeIdentify.matchedList.add(staffEnrollmentEntity.getName());
		recognizedList.add(recTable);
	}

	/**
	 * Uses the two eye points from GetTrackerEyes and returns -4 if either argument is null. With
	 * eyes at (100,100) and (140,100), xc is 120, yc is 100 and w is 40, giving the box 62,60 to
	 * 177,175.
	 */
	int computeFaceBox(FSDK.FSDK_Features facialFeatures, FaceRect faceRect)
	{
		if (facialFeatures == null || faceRect == null)
			return -4;

		float x0 = facialFeatures.features[0].x;
		float y0 = facialFeatures.features[0].y;
		float x1 = facialFeatures.features[1].x;
		float y1 = facialFeatures.features[1].y;

		float xc = (x0 + x1) / 2;
		float yc = (y0 + y1) / 2;
		int w = (int) Math.pow((x0-x1) * (x0-x1) + (y0-y1) * (y0-y1), 0.5);

		// Width is 2 * 1.44w and height is 3.2 * 0.9w, both 2.88w, so the squaring step below only
		// corrects for rounding.
		faceRect.left = (int) (xc - 1.6*w*0.9);
		faceRect.top = (int) (yc - 1.1*w*0.9);
		faceRect.right = (int) (xc + 1.6*w*0.9);
		faceRect.bottom = (int) (yc + 2.1*w*0.9);

		// Make the box square using the shorter side
		if (faceRect.right-faceRect.left > faceRect.bottom-faceRect.top)
			faceRect.right = faceRect.left+faceRect.bottom-faceRect.top;
		else
			faceRect.bottom = faceRect.top+faceRect.right-faceRect.left;

		return 0;
	}

	@SuppressLint("DrawAllocation")
	@Override protected void onDraw(Canvas canvas)
	{
		if (pauseState == 1)
		{
			frameShown = 1;
			super.onDraw(canvas);
			return;
		}

		if (nv21Frame == null || frameState != -1)
		{
			super.onDraw(canvas);
			return;
		}

		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();

		// The count text is sized to the canvas height on every frame, so the count stays readable
		// as the view's height changes.
		countPaint.setTextSize(Math.round((float)canvasHeight/20));

		yuvToRgb(rgbBuffer, nv21Frame, imageWidth, imageHeight);

		FSDK.HImage imageHandle = new FSDK.HImage();
		FSDK.FSDK_IMAGEMODE imageMode = new FSDK.FSDK_IMAGEMODE();
		// 24-bit color image
		imageMode.mode = 1;

		// The row stride is imageWidth * 3 because the RGB buffer holds three bytes per pixel with
		// no padding.
		FSDK.LoadImageFromBuffer(imageHandle, rgbBuffer, imageWidth, imageHeight, imageWidth * 3, imageMode);
		FSDK.MirrorImage(imageHandle, false);
		FSDK.HImage rotatedImageHandle = new FSDK.HImage();
		FSDK.CreateEmptyImage(rotatedImageHandle);

		int actualWidth = imageWidth;

		if (rotated)
		{
			// A 90 degree turn swaps the dimensions, so the displayed width is the original
			// height.
			actualWidth = imageHeight;
			if (StaffLandscapeIdentify.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front"))
			{
				FSDK.RotateImage90(imageHandle, -1, rotatedImageHandle);
			}
			else
			{
				FSDK.RotateImage90(imageHandle, 1, rotatedImageHandle);
				FSDK.MirrorImage(rotatedImageHandle, true);
			}
		}
		else
		{
			// The front camera and the other camera are turned with the same value; only the
			// non-front path is also mirrored.
			if (StaffLandscapeIdentify.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front"))
			{
				FSDK.RotateImage90(imageHandle, 2, rotatedImageHandle);
			}
			else
			{
				FSDK.RotateImage90(imageHandle, 2, rotatedImageHandle);
				FSDK.MirrorImage(rotatedImageHandle, true);
			}
		}

		FSDK.FreeImage(imageHandle);
		// The same factor scales both axes. For example, a 1280-pixel canvas over a 640-pixel
		// frame gives 2.0.
		float scaleFactorX = 1.0f * canvasWidth / actualWidth;

		long[] detectedFaceNumber = new long[1];
		long[] detectedFaceIDs = new long[maxFaces];

		// The tracker fills detectedFaceNumber[0] with the face count and writes up to maxFaces
		// tracker ids.
		FSDK.FeedFrame(tracker, 0, rotatedImageHandle, detectedFaceNumber, detectedFaceIDs);

		// The image is only needed by FeedFrame, so it is freed straight after that call.
		FSDK.FreeImage(rotatedImageHandle);

		{
			// Held while faceRects and IDs are rebuilt, so other code using the same lock never
			// sees a half-filled frame.
			lock.lock();
			canvas.drawText(""+ StaffLandscapeIdentify.pendingVerifications.size(), Math.round((float)canvasWidth / 10), Math.round((float)canvasHeight / 10), countPaint);
			if(StaffLandscapeIdentify.pendingVerifications.size() > 0){
				// Shows the most recent pending entry, shifted right by 10 pixels per character of
				// its text.
				canvas.drawText(String.valueOf(StaffLandscapeIdentify.pendingVerifications.get(StaffLandscapeIdentify.pendingVerifications.size() - 1)), (float)canvasWidth / 10 + String.valueOf(StaffLandscapeIdentify.pendingVerifications.get(StaffLandscapeIdentify.pendingVerifications.size() - 1)).length() * 10, Math.round((float)canvasHeight / 5), countPaint);
			}

			for (int i = 0; i < maxFaces; ++i)
			{
				// Every slot gets a fresh, zeroed FaceRect on each frame, so slots beyond the
				// detected count never keep old boxes.
				faceRects[i] = new FaceRect();
				faceRects[i].left = faceRects[i].top = faceRects[i].right = faceRects[i].bottom = 0;
				IDs[i] = detectedFaceIDs[i];
			}

			for (int i=0; i<(int)detectedFaceNumber[0]; ++i)
			{
				FSDK.FSDK_Features currentFacialFeatures = new FSDK.FSDK_Features();
				FSDK.GetTrackerEyes(tracker, 0, IDs[i], currentFacialFeatures);

				computeFaceBox(currentFacialFeatures, faceRects[i]);

				// The boxes are computed in frame pixels, so they are scaled to canvas pixels
				// before drawing.
				faceRects[i].left *= scaleFactorX;
				faceRects[i].top *= scaleFactorX;
				faceRects[i].right *= scaleFactorX;
				faceRects[i].bottom *= scaleFactorX;
			}
			lock.unlock();
			// The vertical gap between a box's bottom edge and its name label.
			int textShift = (int)(22*StaffLandscapeIdentify.fontScale);

			for (int i = 0; i < detectedFaceNumber[0]; ++i)
			{
				// Draw the rectangles around detected faces
				canvas.drawRect(faceRects[i].left, faceRects[i].top, faceRects[i].right, faceRects[i].bottom, blueBoxPaint);

				// Faces with an id of -1 still get a box but no name lookup.
				if(IDs[i] != -1)
				{
					String[] nameArr = new String[1];
					StaffLandscapeIdentify.lastTrackerId = ""+IDs[i];
					// Fetches the names stored for this tracker id, reading at most 1024
					// characters.
					FSDK.GetAllNames(tracker, IDs[i], nameArr, 1024);

					if(nameArr[0] != null && nameArr[0].length() > 0)
					{
						currentName = nameArr[0];
						Date currentDate = new Date();
						// The date is formatted as yyyy-MM-dd, and that string is what goes into
						// each record.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String todayDate = sdf.format(currentDate);
						try
						{
							if(StaffLandscapeIdentify.staffList != null && StaffLandscapeIdentify.staffList.size() > 0){
								for(int staffIndex = 0; staffIndex <  StaffLandscapeIdentify.staffList.size(); staffIndex++) {
									// The name is a single uuid, compared without regard to case.
									// A match only adds a recognition; recordAttendance is called
									// only from the ';' branch below.
									if(String.valueOf(StaffLandscapeIdentify.staffList.get(staffIndex).getUuid()).equalsIgnoreCase(currentName) && !currentName.contains(";")) {
										StaffLandscapeIdentify.statusText = StaffLandscapeIdentify.staffList.get(staffIndex).getName();

										if(!StaffLandscapeIdentify.pendingVerifications.contains(StaffLandscapeIdentify.statusText)) {

											recordRecognition(StaffLandscapeIdentify.staffList.get(staffIndex), StaffLandscapeIdentify.statusText, IDs[i], todayDate, StaffLandscapeIdentify.pendingVerifications);

										}

									}
									else
									{
										// A tracked face may carry several uuids separated by ';'; the first one gives the label
										String[] names = currentName.split(";");
										if (names[0].equalsIgnoreCase(String.valueOf(StaffLandscapeIdentify.staffList.get(staffIndex).getUuid()))) {
											StaffLandscapeIdentify.statusText = StaffLandscapeIdentify.staffList.get(staffIndex).getName();
											if(!StaffLandscapeIdentify.pendingVerifications.contains(StaffLandscapeIdentify.statusText))
											{
												recordRecognition(StaffLandscapeIdentify.staffList.get(staffIndex), StaffLandscapeIdentify.statusText, IDs[i], todayDate, StaffLandscapeIdentify.pendingVerifications);
											}
										}
										// Each uuid part that equals this staff member's uuid gets
										// an attendance record, unless that staff name is already
										// in matchedList.
										for(String namePart : names)
										{
											if (namePart.equalsIgnoreCase(String.valueOf(StaffLandscapeIdentify.staffList.get(staffIndex).getUuid()))) {
												if(!StaffLandscapeIdentify.matchedList.contains(StaffLandscapeIdentify.staffList.get(staffIndex).getName()))
												{
													recordAttendance(StaffLandscapeIdentify.staffList.get(staffIndex), namePart, IDs[i], todayDate, IDs[i], StaffLandscapeIdentify.recognizedList);
												}
											}
										}
									}
								}
							}
						}
						catch (Exception e)
						{
							// Lookup errors are ignored; the last known name is still drawn
						}
						// statusText is shared and static, so the label centred under the box is
						// the last name matched on this or an earlier frame.
						canvas.drawText(StaffLandscapeIdentify.statusText, Math.round((float)(faceRects[i].left+faceRects[i].right)/2), Math.round(faceRects[i].bottom+textShift), namePaint);
					}
				}


			}
		}

		super.onDraw(canvas);
	}
}

/*
 * Shows a face picture with eye, lip and chin markers that the user can drag. setImage takes a new
 * bitmap and starts DetectTask, which finds one face on a background thread with Android's
 * FaceDetector, crops and scales the picture to the screen width, and computes four markers.
 * onPostExecute then installs those markers on the UI thread, resizes the view and notifies the
 * listener. Touch DOWN picks the marker under the finger, MOVE shifts it by the finger's movement,
 * and UP releases it. The bitmaps, view size and detection flag are static, so every instance and
 * the task share them.
 */
package face.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvarel.app_bald_head.Activites.FaceDetection;
import com.jalvarel.app_bald_head.R;

import java.util.ArrayList;

public class FaceMarkView extends View
{
    /**
     * Markers drawn and dragged by this view; the constructor puts two eye markers in it, and a
     * successful detection replaces them with four.
     */
    public MarkerSet markerSet;
    /**
     * Finger position at the previous touch event, from which MOVE computes its drag delta.
     */
    public float prevX, prevY;
    /**
     * The picture that detection reads and, on success, replaces with the cropped face; static, so
     * shared by all instances and the background task.
     */
    public static Bitmap sourceBitmap;
    /**
     * The bitmap onDraw paints under the markers.
     */
    public static Bitmap displayBitmap;
    public static Bitmap spareBitmap;
    /** The prepared picture that the face screen hands to the editor. */
    public static Bitmap overlayBitmap;
    /**
     * Size reported by onMeasure and used for drag clamping: the screen size from FaceDetection at
     * construction, then the cropped bitmap size after a detection.
     */
    public static int viewWidth;
    public static int viewHeight;

    public int spareWidth;
    public int spareHeight;

    public boolean dragging;

    public float lastOffsetX=0;
    public float lastOffsetY=0;
    public int faceResId;
    public FaceDetectionListener listener;
    /**
     * Result of the last detection, written by doInBackground and read by onPostExecute.
     */
    public static boolean faceDetected;

    public FaceMarkView(Context context)
    {
        super(context);

        faceResId = R.drawable.face;

        viewWidth=FaceDetection.screenWidth;
        viewHeight=FaceDetection.screenHeight;

        sourceBitmap= BitmapFactory.decodeResource(context.getResources(), faceResId);
        displayBitmap=BitmapFactory.decodeResource(context.getResources(), faceResId);

        // Starting markers sit on the bundled face picture at a quarter and a half of its width
        // and a third of its height; e.g. a 400×600 picture gives (100,200) and (200,200).
        markerSet = new MarkerSet(context);
        Bitmap eyemark = BitmapFactory.decodeResource(getResources(), R.drawable.eye_mark);
        Marker leftEye = new Marker(eyemark, (sourceBitmap.getWidth()/4), (sourceBitmap.getHeight()/3));
        markerSet.markers.add(leftEye);
        Marker rightEye = new Marker(BitmapFactory.decodeResource(getResources(), R.drawable.eye_mark), (sourceBitmap.getWidth() / 2), sourceBitmap.getHeight() / 3);
        markerSet.markers.add(rightEye);
    }

    public float scaleX = 0;
    public float scaleY = 0;
    public float pivotX = 0;
    public float pivotY = 0;
    /**
     * Opaque gray defaults until sampleColor overwrites a slot.
     */
    public int sampleColor0 = 0xff888888;
    public int sampleColor1 = 0xff888888;
    public int sampleColor2 = 0xff888888;
    public int sampleColor3 = 0xff888888;

    // Blurs the bitmap and stores the colour at its middle pixel in the slot chosen by el_index
    public void sampleColor(Bitmap bm,int el_index,int radius)
    {
        int width = bm.getWidth();
        int height = bm.getHeight();

        int[] indexArray = new int[width * height];
        int[] outArray = new int[width * height];
        // Pixels arrive as packed ARGB ints, row by row.
        bm.getPixels(indexArray, 0, width, 0, 0, width, height);

        GaussianBlur blur = new GaussianBlur();
        blur.setRadius(radius);

        int[] out = new int[width * height];
        if (blur.radius > 0f)
        {
            // The first pass blurs rows with premultiplied alpha and writes them transposed into
            // out. The second pass blurs the rows of that transposed array, which are the original
            // columns, unpremultiplies, and transposes back into indexArray in the original
            // layout.
            GaussianBlur.convolve(blur.kernel, indexArray, out, width, height, true, true, false, 1);
            GaussianBlur.convolve(blur.kernel, out, indexArray, height, width, true, false, true, 1);
        }

        // The index is width*height/2 truncated: for 5×5 it is 12, the centre pixel, while for 4×4
        // it is 8, which is row 2, column 0. Any el_index other than 0, 1 or 2 writes
        // sampleColor3.
        if(el_index==0){
            sampleColor0 = indexArray[(int) (width * height * 0.5f)];
        }
        else if(el_index==1){
            sampleColor1 = indexArray[(int) (width * height * 0.5f)];
        }
        else if(el_index==2){
            sampleColor2 = indexArray[(int) (width * height * 0.5f)];
        }
        else {
            sampleColor3 = indexArray[(int) (width * height * 0.5f)];
        }

    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (displayBitmap != null) {
            Bitmap bitmap=Bitmap.createBitmap(displayBitmap.getWidth(),displayBitmap.getHeight(),Bitmap.Config.ARGB_8888);
            RectF rectF = new RectF();
            Paint paint = new Paint();

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            paint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));

            // The picture is drawn unscaled at the view origin, so marker view coordinates match
            // bitmap pixels.
            canvas.drawBitmap(displayBitmap,0,0,paint);
            canvas.save();
        }

        if(markerSet != null)
        {
            for (int i = 0; i < markerSet.markers.size(); i++)
            {
                Log.d("check","mark count "+markerSet.markers.size());
                Marker marker = markerSet.getMarker(i);
                canvas.save();
                float x = marker.centerX;
                float y = marker.centerY;

                float rotate = 0;
                canvas.rotate(rotate, x, y);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // Each marker bitmap is centred on its centre point, and onTouchEvent hit-tests
                // against the same box.
                canvas.drawBitmap(marker.bitmap, marker.centerX - (marker.bitmap.getWidth() / 2.0f), marker.centerY - (marker.bitmap.getHeight() / 2.0f), null);

                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true from DOWN makes the view receive the rest of the gesture; MOVE and UP
        // return the superclass result.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if(markerSet != null)
                {
                    float touchX = event.getX();
                    float touchY = event.getY();

                    for(int i = 0; i < markerSet.markers.size(); i++)
                    {
                        Marker marker = markerSet.markers.get(i);

                        // The hit box uses integer half sizes and strict bounds, so a touch
                        // exactly on its edge misses.
                        boolean onX = touchX > marker.centerX - (marker.bitmap.getWidth() / 2) && touchX < marker.centerX + (marker.bitmap.getWidth() / 2);
                        boolean onY = touchY > marker.centerY - (marker.bitmap.getHeight()/ 2) && touchY < marker.centerY + (marker.bitmap.getHeight()/ 2);

                        // The first marker in list order that contains the touch wins, so where
                        // markers overlap the lower index is chosen.
                        if(onX && onY)
                        {
                            markerSet.getMarker(i).selected = true;
                            markerSet.selectedIndex = i;
                            Bitmap bitmap;
                            if (i < 2) {
                                bitmap = BitmapFactory.decodeResource(markerSet.context.getResources(), R.drawable.eye_mark);
                            } else if (i == 2) {
                                bitmap = BitmapFactory.decodeResource(markerSet.context.getResources(), R.drawable.lip_mark);
                            } else {
                                bitmap = BitmapFactory.decodeResource(markerSet.context.getResources(), R.drawable.chin_mark);
                            }
                            break;
                        }
                    }
                }

                // Recorded even when nothing was hit, so the next MOVE delta starts from here.
                prevX = event.getX();
                prevY = event.getY();

                return true;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if(markerSet != null)
                {
                    // Delta since the previous event, not since DOWN, so each MOVE adds only the
                    // new movement.
                    float x = (event.getX() - prevX);
                    float y = (event.getY() - prevY);

                    int markerid = markerSet.selectedIndex;

                    // -1 means DOWN hit no marker, so the finger moves nothing.
                    if(markerid != -1)
                    {
                        Marker marker = markerSet.getMarker(markerid);
                        Log.d("check","marker pos x "+x+" y "+y);

                        if(marker.selected) {
                            // e.g. centerX 5 moved by -10 gives -5 and is put back to 5; centerX
                            // 790 moved by +20 with viewWidth 800 stops at 800.
                            marker.centerX = marker.centerX + x;
                            marker.centerY = marker.centerY + y;
                            // A move past the left/top edge is undone; past the right/bottom it is clamped
                            if (marker.centerX < 0) {
                                marker.centerX = marker.centerX - x;
                            }

                            if (marker.centerX > viewWidth) {
                                marker.centerX = viewWidth;
                            }
                            if (marker.centerY < 0) {
                                marker.centerY = marker.centerY - y;
                            }

                            if (marker.centerY > viewHeight) {
                                marker.centerY = viewHeight;
                            }
                        }
                    }
                }

                prevX = event.getX();
                prevY = event.getY();
                invalidate();

                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if(markerSet != null)
                {
                    float x = event.getX();
                    float y = event.getY();
                    int markid = markerSet.selectedIndex;
                    if(markid != -1)
                    {
                        markerSet.getMarker(markid).selected = false;
                    }
                    // Resetting to -1 keeps a later MOVE from dragging a marker without a new DOWN
                    // hit.
                    markerSet.selectedIndex = -1;
                }

                prevX = event.getX();
                prevY = event.getY();
                invalidate();
                break;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The measure specs are ignored; the size always comes from the static viewWidth and
        // viewHeight.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Runs one face detection on sourceBitmap off the UI thread and applies the result on the UI
     * thread; setImage starts one per image.
     */
    public class DetectTask extends AsyncTask<Void, Void, Void>
    {
        /** The markers for the face found, handed to the view on the UI thread. */
        public ArrayList<Marker> faceMarkers = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params)
        {
            long start = System.currentTimeMillis();
            Bitmap source = sourceBitmap;

            // Detect on a grayscale copy scaled to 480 pixels wide
            double width = sourceBitmap.getWidth();
            // e.g. a 1920-pixel-wide source gives scale 0.25; positions found on the small copy
            // are divided by it to get back to source pixels.
            float scale = (float) (480.0 / width);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // android.media.FaceDetector needs an RGB_565 bitmap, hence this copy drawn through a
            // zero-saturation filter.
            Bitmap gray = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(gray);
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(scaled, 0, 0, paint);

            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            // Searches for at most one face; found is the count, so 0 means none.
            int found = new FaceDetector(gray.getWidth(), gray.getHeight(), 1).findFaces(gray, faces);
            System.gc();

            boolean detected;
            if (found <= 0)
            {
                detected = false;
            }
            else
            {
                FaceDetector.Face face = faces[0];
                PointF mid = new PointF();
                face.getMidPoint(mid);
                // e.g. eyesDistance 50 and midpoint (240,200) at scale 0.25 become 200 and
                // (960,800) in source pixels.
                float eyesDistance = face.eyesDistance() / scale;
                float midX = mid.x / scale;
                float midY = mid.y / scale;

                // Crop around the face and scale it to the screen width
                Matrix cropMatrix = new Matrix();
                // The crop is 3 eye distances wide and centred on the midpoint, and 4.5 tall
                // starting 2 above it; cropScale stretches that width to the screen width.
                float cropWidth = 3.0f * eyesDistance;
                float cropScale = FaceDetection.screenWidth / cropWidth;
                cropMatrix.setScale(cropScale, cropScale);
                int left = (int) (midX - 1.5 * eyesDistance);
                if (left <= 0)
                {
                    left = 0;
                }
                int top = (int) (midY - eyesDistance * 2.0f);
                if (top <= 0)
                {
                    top = 0;
                }
                // Left and top are clamped at 0, and width and height at the source edges, so the
                // region stays inside the source; a clipped crop comes out narrower than the
                // screen.
                int cropW = (int) (left + cropWidth) > source.getWidth() ? source.getWidth() - left : (int) cropWidth;
                double cropHeight = eyesDistance * 4.5;
                int cropH = (int) (top + cropHeight) > source.getHeight() ? source.getHeight() - top : (int) cropHeight;

                // Continuing the example on a 1080-wide screen: cropWidth 600, left 660, top 400,
                // cropH 900 and cropScale 1.8 give a bitmap of about 1080×1620.
                sourceBitmap = Bitmap.createBitmap(source, left, top, cropW, cropH, cropMatrix, true);
                displayBitmap = Bitmap.createBitmap(sourceBitmap);

                // Place eye, lip and chin markers relative to the detected face
                Bitmap eyeMark = BitmapFactory.decodeResource(markerSet.context.getResources(), R.drawable.eye_mark);
                // The offsets are the midpoint relative to the crop corner, scaled into the
                // cropped bitmap; in the example, offsets 300 and 400 place the eyes at (360,720)
                // and (720,720).
                float offsetX = midX - left;
                float halfEyes = eyesDistance / 2.0f;
                float offsetY = midY - top;
                float eyeY = offsetY * cropScale;
                Marker leftEye = new Marker(eyeMark, (offsetX - halfEyes) * cropScale, eyeY);
                faceMarkers.add(leftEye);
                Marker rightEye = new Marker(eyeMark, (halfEyes + offsetX) * cropScale, eyeY);
                faceMarkers.add(rightEye);
                float centerX = offsetX * cropScale;
                // The lip sits one eye distance below the eye line and the chin 1.8 eye distances
                // below it; in the example these are (540,1080) and (540,1368).
                Marker lip = new Marker(BitmapFactory.decodeResource(markerSet.context.getResources(), R.drawable.lip_mark), centerX,
                        (offsetY + eyesDistance) * cropScale);
                faceMarkers.add(lip);
                Marker chin = new Marker(BitmapFactory.decodeResource(markerSet.context.getResources(), R.drawable.chin_mark), centerX,
                        (eyesDistance * 1.8f + offsetY) * cropScale);
                faceMarkers.add(chin);
                detected = true;
            }
            // Static, so onPostExecute can branch on it.
            faceDetected = detected;
            Log.d("check", "facedetection " + faceDetected);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // On failure, the bitmaps set by setImage are kept and only the markers are removed.
            if (faceDetected)
            {
                super.onPostExecute(result);

                // The layout gets the capped height, while the static viewHeight, which onMeasure
                // and drag clamping read, gets the full bitmap height.
                int layoutHeight = 0;
                // On screens 240 wide or narrower, the layout height is capped at the screen
                // height only when the picture is over 310 pixels tall; on wider screens it is
                // capped whenever the picture is taller than the screen.
                if(FaceDetection.screenWidth<=240)
                {
                    if(sourceBitmap.getHeight()>310){
                        layoutHeight = FaceDetection.screenHeight;
                    }
                    else
                    {
                        layoutHeight=sourceBitmap.getHeight();
                    }
                }
                else if(sourceBitmap.getHeight()>FaceDetection.screenHeight){
                    layoutHeight = FaceDetection.screenHeight;
                }
                else {
                    layoutHeight = sourceBitmap.getHeight();
                }
                viewWidth = sourceBitmap.getWidth();
                viewHeight = sourceBitmap.getHeight();
                // Replacing the markers here, on the UI thread, leaves exactly the four found.
                markerSet.markers.clear();
                markerSet.markers.addAll(faceMarkers);

                setLayoutParams(new RelativeLayout.LayoutParams(sourceBitmap.getWidth(),layoutHeight));
                invalidate();

                // The listener is called only on success, so it always receives true.
                if (listener != null)
                {
                    listener.onFaceDetected(faceDetected);
                }
            }
            else
            {
                markerSet.markers.clear();
                invalidate();

                Toast.makeText(getContext(), "NO Face Detected", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setImage(Bitmap src)
    {
        // The new picture shows at once, and detection runs afterward; until onPostExecute, the
        // current markers stay over the uncropped image.
        sourceBitmap = src;
        displayBitmap = Bitmap.createBitmap(src);

        DetectTask task = new DetectTask();
        task.execute();

        invalidate();
    }

    public void setFaceDetectionListener (FaceDetectionListener listener)
    {
        // Only one listener is kept, and a later call replaces it.
        this.listener = listener;
    }

    public void setFaceDetected(boolean b)
    {
    }

}

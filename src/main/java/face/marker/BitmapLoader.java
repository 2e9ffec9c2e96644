/*
 * Decodes an image from a content Uri at reduced resolution in two passes. The first pass reads
 * only the image size, and a sample size is chosen from it against the requested w and h. The
 * second pass decodes the pixels with that sample size. Each pass opens its own stream through the
 * content resolver and closes it through close.
 */
package face.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader
{
    public static Bitmap decodeSampled(Context context, Uri uri, int w, int h)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream input = null;
        try
        {
            input = context.getContentResolver().openInputStream(uri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        // This bounds-only pass fills outWidth and outHeight without allocating pixels. It also
        // uses up the stream, which is why the second pass opens the Uri again.
        BitmapFactory.decodeStream(input, null, options);
        close(input);

        final int imgh = options.outHeight;
        final int imgw = options.outWidth;

        int inSampleSize = 1;
        if (imgh > h || imgw > w)
        {
            int heightRatio = Math.round((float)imgh / h);
            int widthRatio = Math.round((float)imgw / w);

            // The smaller ratio is kept so the decoded image stays at least about as large as the
            // request on one side; e.g. a 4000×3000 image with w=h=1000 gives ratios 3 and 4, so
            // 3.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        options.inSampleSize = inSampleSize;

        Log.d("test","samplesize  " + options.inSampleSize);
        options.inJustDecodeBounds = false;
        try
        {
            input = context.getContentResolver().openInputStream(uri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            input = null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        close(input);
        return bitmap;
    }

    /**
     * Closes a stream if there is one, so a failed open, which leaves input null, is skipped.
     */
    private static void close(InputStream input)
    {
        if (input != null)
        {
            try
            {
                input.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}

package rux.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Draws bitmaps with rounded corners into new bitmaps.
 */
public class ImageHelper
{
	/**
	 * A copy of the bitmap whose corners are cut round with the given radius in pixels.
	 */
	public static Bitmap getRoundedCornerBitmap (Bitmap bitmap, int radius)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The opaque rounded rectangle marks where pixels may show. The corners stay fully
		// transparent in the ARGB_8888 output.
		canvas.drawRoundRect(rect, radius, radius, paint);
		// SRC_IN keeps the source only where the destination already has alpha, which cuts its
		// corners to the rectangle. The input bitmap is not changed.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}

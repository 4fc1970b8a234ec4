package typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's default static fonts (e.g. "SERIF") with a font from the assets, so
 * views using that family draw with the app's font.
 */
public class FontHelper {

    public static void apply(Context context, String staticTypefaceFieldName, String fontAssetPath) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            Log.e("FontHelper", "Font " + fontAssetPath + " not applied: " + e.getMessage());
        }
    }
}

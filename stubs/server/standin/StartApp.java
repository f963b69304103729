/*
 * Stand-in for the phone when the app is started (the README's start command): Robolectric is the
 * device. It starts the stand-in server with its catalogue, grants the permissions a user grants at
 * install, launches the app's MAIN/LAUNCHER activity as the system's launcher does, waits for the
 * first screen to settle, prints what it shows and draws it into <build dir>/first-screen.png (the
 * screen's own drawing needs Robolectric's native graphics, which this host lacks, so the view
 * tree is painted here: backgrounds, shapes, pictures and text at their laid-out places).
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Every requested permission is granted up front, including runtime ones that a device
        // grants only after the user agrees.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo home = pm.resolveActivity(launch, 0);
        launch.setClassName(home.activityInfo.packageName, home.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Activity activity = Robolectric.buildActivity(
                Class.forName(home.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        View screen = activity.getWindow().getDecorView();

        // the first screen has settled when what it shows stays the same for 2 s (at most 30 s)
        String shown = "";
        long since = System.currentTimeMillis();
        long end = since + 30000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < 2000) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            StringBuilder now = new StringBuilder();
            describe(screen, 0, now);
            if (!now.toString().equals(shown)) {
                shown = now.toString();
                since = System.currentTimeMillis();
            }
        }
        System.out.println("First screen of " + home.activityInfo.name + ":\n" + shown);

        BufferedImage picture = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        paint(screen, g);
        File out = new File(new File(StartApp.class.getResource("/com/android/tools/test_config.properties")
                .toURI()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(),
                "first-screen.png");
        ImageIO.write(picture, "png", out);
        System.out.println("Picture of the first screen: " + out);
    }

    /** One line per text, picture or list on screen, indented by depth. */
    private static void describe(View v, int depth, StringBuilder out) {
        if (!v.isShown() || v.getAlpha() <= 0 || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String line = null;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line = "\"" + ((TextView) v).getText() + "\"";
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            line = "[picture " + (v.getContentDescription() != null ? v.getContentDescription() + " " : "")
                    + v.getWidth() + "x" + v.getHeight() + "]";
        }
        if (line != null) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), line == null ? depth : depth + 1, out);
            }
        }
    }

    /** Paints the view and its children where they are laid out, clipped to what is visible. */
    private static void paint(View v, Graphics2D g) {
        Rect r = new Rect();
        if (!v.isShown() || v.getAlpha() <= 0 || !v.getGlobalVisibleRect(r)) {
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Graphics2D c = (Graphics2D) g.create();
        c.clipRect(r.left, r.top, r.width(), r.height());
        fill(c, v.getBackground(), v, at[0], at[1], v.getWidth(), v.getHeight());
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            Drawable d = ((ImageView) v).getDrawable();
            int x = at[0] + v.getPaddingLeft();
            int y = at[1] + v.getPaddingTop();
            int w = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
            int h = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
            BufferedImage image = d instanceof BitmapDrawable ? image(((BitmapDrawable) d).getBitmap()) : null;
            if (image != null) {
                c.drawImage(image, x, y, w, h, null);
            } else if (!fill(c, d, v, x, y, w, h)) {
                c.setColor(new Color(0xE0E0E0));
                c.fillRect(x, y, w, h);
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView t = (TextView) v;
            // Unlike a TextView on Android, which wraps and ellipsizes, the text is drawn on one
            // line with its breaks turned into spaces, in plain sans-serif whatever the view's
            // typeface.
            String text = t.getText().toString().replace('\n', ' ');
            c.setClip(null);
            View parent = (View) v.getParent();
            Rect p = new Rect();
            parent.getGlobalVisibleRect(p);
            c.clipRect(p.left, p.top, p.width(), p.height());
            c.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(t.getTextSize())));
            c.setColor(new Color(t.getCurrentTextColor(), true));
            int width = c.getFontMetrics().stringWidth(text);
            int x = at[0] + t.getPaddingLeft();
            if ((t.getGravity() & 0x07) == 0x01 || width > v.getWidth()) {
                x = Math.max(p.left, at[0] + (v.getWidth() - width) / 2);
            }
            x = Math.max(p.left, Math.min(x, p.right - width));
            int baseline = at[1] + Math.max(t.getPaddingTop(), (v.getHeight() - c.getFontMetrics().getHeight()) / 2)
                    + c.getFontMetrics().getAscent();
            c.drawString(text, x, baseline);
        }
        c.dispose();
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                paint(group.getChildAt(i), g);
            }
        }
    }

    /** Fills a plain drawable's colour (a colour or a shape); false when it has none. */
    private static boolean fill(Graphics2D g, Drawable d, View v, int x, int y, int w, int h) {
        if (d != null && d.getCurrent() != d) {
            d = d.getCurrent();
        }
        ColorStateList fill = null;
        if (d instanceof ColorDrawable) {
            fill = ColorStateList.valueOf(((ColorDrawable) d).getColor());
        } else if (d instanceof GradientDrawable) {
            fill = ((GradientDrawable) d).getColor();
        }
        if (fill == null) {
            return false;
        }
        g.setColor(new Color(fill.getColorForState(v.getDrawableState(), fill.getDefaultColor()), true));
        // Only the fill colour is drawn: corner radii, strokes and gradient colours are ignored,
        // so a rounded rectangle comes out square, unlike on Android.
        if (d instanceof GradientDrawable && ((GradientDrawable) d).getShape() == GradientDrawable.OVAL) {
            g.fillOval(x, y, w, h);
        } else {
            g.fillRect(x, y, w, h);
        }
        return true;
    }

    /** The bitmap's pixels; null when the host kept none (all transparent). */
    private static BufferedImage image(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        try {
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        } catch (RuntimeException noPixels) {
            return null;
        }
        boolean any = false;
        for (int p : pixels) {
            any |= p != 0;
        }
        if (!any) {
            return null;
        }
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
        return image;
    }
}

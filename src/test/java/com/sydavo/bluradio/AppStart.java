package com.sydavo.bluradio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sydavo.bluradio.views.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): opens HomeActivity from the launcher on the content stand-in, prints the
 * texts the screen shows and writes target/start.png. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        HomeActivity activity = AppHost.launch();
        System.out.println("Content stand-in on " + AppHost.base);
        System.out.println("GeoQ stand-in on " + AppHost.geoQ.baseUrl());
        RecyclerView stories = activity.findViewById(R.id.newslistView);
        AppHost.waitFor(() -> stories.getAdapter() != null && stories.getAdapter().getItemCount() > 0);
        AppHost.waitFor(() -> AppHost.texts(activity.findViewById(R.id.tabs)).size() > 0);
        AppHost.waitFor(() -> ((ImageView) stories.getChildAt(0).findViewById(R.id.videoThumb)).getDrawable() != null);
        long thumbnails = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > thumbnails);
        View root = activity.getWindow().getDecorView();
        for (String text : AppHost.texts(root)) {
            System.out.println("  " + text);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}

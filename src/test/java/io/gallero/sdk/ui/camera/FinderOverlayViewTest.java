/*
 * Tests how FinderOverlayView sets its own padding so the clear finder area fits a page aspect
 * ratio inside the camera preview. Each test lays out a 1080x1920 view beside a 100x30 description
 * in a FrameLayout, idles the looper and checks the padding. Minimum padding, a fixed size and
 * detection results each change the outcome, and detection results take effect only after the
 * looper runs. The description's bottom margin follows the top padding.
 */
package io.gallero.sdk.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.doo.snap.R;
import net.doo.snap.camera.CameraPreviewMode;
import net.doo.snap.camera.ContourDetectorFrameHandler;
import net.doo.snap.lib.detector.DetectionResult;
import net.doo.snap.lib.detector.PageAspectRatio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinderOverlayViewTest {

  private Activity mActivity;
  private TextView mDescription;

  @Before
  public void setUp() {
    mActivity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** A 1080x1920 finder beside its description, attached and laid out. */
  private FinderOverlayView finder(Robolectric.AttributeSetBuilder attributes) {
    FrameLayout root = new FrameLayout(mActivity);
    FinderOverlayView view = new FinderOverlayView(mActivity, attributes.build());
    // A 1080x1920 size makes the padding figures below exact.
    root.addView(view, new FrameLayout.LayoutParams(1080, 1920));
    mDescription = new TextView(mActivity);
    // This id lets the finder find the description and set its bottom margin.
    mDescription.setId(R.id.finder_description);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 30);
    params.topMargin = 10;
    root.addView(mDescription, params);
    mActivity.setContentView(root);
    shadowOf(Looper.getMainLooper()).idle();
    return view;
  }

  private static void assertPadding(FinderOverlayView view, int sides, int topAndBottom) {
    assertEquals(sides, view.getPaddingLeft());
    assertEquals(sides, view.getPaddingRight());
    assertEquals(topAndBottom, view.getPaddingTop());
    assertEquals(topAndBottom, view.getPaddingBottom());
  }

  @Test
  public void fitsRequiredRatioInsideLetterboxedPreviewAndPlacesDescription() {
    FinderOverlayView view = finder(Robolectric.buildAttributeSet().addAttribute(R.attr.min_padding, "40px"));
    // A 1080x1440 preview fitted into 1920 leaves 240 px bars above and below; with 40 px minimum
    // padding the free area is 1000x1360. At ratio 0.707 the height limits, so the width is 1360 ×
    // 0.707 ≈ 961, the sides are (1080 − 961) / 2 ≈ 59 and the top is 240 + 40 = 280.
    view.setCameraParameters(1080, 1440, CameraPreviewMode.FIT_IN);
    view.setRequiredAspectRatios(Collections.singletonList(new PageAspectRatio(0.707, 1.0)));
    shadowOf(Looper.getMainLooper()).idle();

    assertPadding(view, 59, 280);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDescription.getLayoutParams();
    // The bottom margin is the top padding less the description's height and 10 px.
    assertEquals(280 - mDescription.getMeasuredHeight() - 10, params.bottomMargin);

    Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    // Drawing into a full-size bitmap must complete with this padding.
    view.draw(new Canvas(bitmap));
  }

  @Test
  public void colourSetAfterADrawRebuildsTheOverlay() throws Exception {
    FinderOverlayView view = finder(Robolectric.buildAttributeSet());
    // The private "bitmap" field holds the drawn overlay, read by reflection to see whether it was
    // rebuilt.
    Field overlay = FinderOverlayView.class.getDeclaredField("bitmap");
    overlay.setAccessible(true);
    view.dispatchDraw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    Object drawn = overlay.get(view);

    view.setOverlayColor(Color.RED);
    view.dispatchDraw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    // A colour change after a draw makes the next draw build a new overlay.
    assertNotSame(drawn, overlay.get(view));
  }

  @Test
  public void fixedSizeIsCentredAndIgnoresDetections() {
    FinderOverlayView view = finder(Robolectric.buildAttributeSet()
        .addAttribute(R.attr.fixed_width, "600px").addAttribute(R.attr.fixed_height, "800px"));
    // With a fixed 600x800 size the ratio is ignored: the sides are (1080 − 600) / 2 = 240 and the
    // top (1920 − 800) / 2 = 560.
    view.setRequiredAspectRatios(Collections.singletonList(new PageAspectRatio(1.0, 1.0)));
    shadowOf(Looper.getMainLooper()).idle();
    assertPadding(view, 240, 560);

    view.handleResult(frame(DetectionResult.OK, square()));
    // Idling for a second lets any delayed update run; the fixed size still holds after an OK
    // detection.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertPadding(view, 240, 560);
  }

  @Test
  public void okDetectionMovesToClosestRatioAndFailureLeavesPadding() {
    FinderOverlayView view = finder(Robolectric.buildAttributeSet().addAttribute(R.attr.min_padding, "40px"));
    // The camera matches the view, so the preview spans it all and only the 40 px minimum bounds a
    // 1000x1840 area; the initial padding follows 0.5, the first ratio in the list.
    view.setCameraParameters(1080, 1920, CameraPreviewMode.FILL_IN);
    view.setRequiredAspectRatios(Arrays.asList(new PageAspectRatio(0.5, 1.0), new PageAspectRatio(1.0, 1.0)));
    shadowOf(Looper.getMainLooper()).idle();
    // Ratio 0.5 is below the finder's 1000/1840, so the sides grow: (1080 - 920) / 2.
    assertPadding(view, 80, 40);

    view.handleResult(frame(DetectionResult.ERROR_NOTHING_DETECTED, square()));
    // A failed detection leaves the padding as it was.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertPadding(view, 80, 40);

    // A square polygon picks the square ratio: sides at the minimum, top and bottom (1920 - 1000) / 2.
    view.handleResult(frame(DetectionResult.OK_OFF_CENTER, square()));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertPadding(view, 40, 460);
  }

  private static List<PointF> square() {
    // Corners at 0.2 and 0.8 on both axes make a polygon as wide as it is tall.
    return Arrays.asList(new PointF(0.2f, 0.2f), new PointF(0.8f, 0.2f), new PointF(0.8f, 0.8f), new PointF(0.2f, 0.8f));
  }

  private static ContourDetectorFrameHandler.DetectedFrame frame(DetectionResult result, List<PointF> polygon) {
    // Only the detection result and the polygon vary between tests; the other arguments stay
    // fixed.
    return new ContourDetectorFrameHandler.DetectedFrame(Collections.emptyList(), result, 1000, 1000, 0, polygon);
  }
}

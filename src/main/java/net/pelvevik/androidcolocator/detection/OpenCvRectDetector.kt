/*
 * Finds a bright, nearly white square in a bitmap using OpenCV. The image is converted to HSV,
 * median-blurred and masked to pixels with low saturation and high value, whatever their hue. The
 * edges of that mask are traced into contours, and each contour is simplified to a polygon. The
 * first convex four-vertex polygon with near-right corners and a nearly square bounding box is
 * returned as an Android Rect, or null if none qualifies. The init block loads the OpenCV native
 * library before any detection runs.
 */
package net.pelvevik.androidcolocator.detection

import android.graphics.Bitmap
import android.graphics.Rect
import com.telrenia.module.ptcore.logging.verbose
import org.opencv.android.Utils
import org.opencv.android.OpenCVLoader
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

class OpenCvRectDetector : RectDetector {

    init {
        OpenCVLoader.initDebug()
        verbose("OpenCV is loaded")
    }

    /**
     * Cosine of the angle at pt0 between the rays to pt1 and pt2, so 0 means a right angle. The
     * 1e-10 keeps the denominator nonzero when a point coincides with pt0.
     */
    private fun angleCosine(pt1: Point, pt2: Point, pt0: Point): Double {
        val dx1 = pt1.x - pt0.x
        val dy1 = pt1.y - pt0.y
        val dx2 = pt2.x - pt0.x
        val dy2 = pt2.y - pt0.y
        return (dx1 * dx2 + dy1 * dy2) / sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10)
    }

    override fun detect(bitmap: Bitmap): Rect? {

        val mRgba = Mat()
        val mHsvRaw = Mat()
        val mHsvFilter = Mat()
        val contours = mutableListOf<MatOfPoint>()

        Utils.bitmapToMat(bitmap, mRgba)

        Imgproc.cvtColor(mRgba, mHsvRaw, Imgproc.COLOR_RGB2HSV)
        val mHsvBlurred = mHsvRaw.clone()
        // The 45-wide median window smooths away texture and small specks, so the mask below forms
        // solid regions.
        Imgproc.medianBlur(mHsvRaw, mHsvBlurred, 45)

        // Mask the pixels that lie within the given bounds
        Core.inRange(mHsvBlurred, Scalar(0.0, 0.0, 235.0), Scalar(180.0, 25.0, 255.0), mHsvFilter)

        // Edges of the binary mask become the outlines traced below; the final true selects the L2
        // gradient norm.
        Imgproc.Canny(mHsvFilter.clone(), mHsvFilter, 10.0, 20.0, 3, true)

        Imgproc.findContours(mHsvFilter, contours, Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE)


        verbose("Found ${contours.size} countours")

        var quadCount = 0
        var rectsCount = 0

        // forEachIndexed is inline, so the return inside it exits detect at the first match, and
        // later contours are never examined.
        contours.forEachIndexed { index, contour ->

            // Approximate contour to find vertices count
            val contour2f = MatOfPoint2f()
            val approxCurve = MatOfPoint()
            val approxCurve2f = MatOfPoint2f()
            contour.convertTo(contour2f, CvType.CV_32F)
            // Tolerance is 2% of the closed perimeter. For example, a 400-pixel outline may
            // deviate by 8 pixels, which lets a slightly wavy square collapse to four vertices.
            Imgproc.approxPolyDP(contour2f, approxCurve2f, 0.02 * Imgproc.arcLength(contour2f, true), true)
            approxCurve2f.convertTo(approxCurve, CvType.CV_32S)

            // Convex and "vertices == 4" tests
            if (approxCurve.total() == 4L && abs(Imgproc.contourArea(approxCurve)) > 1000 && Imgproc.isContourConvex(
                    approxCurve
                )
            ) {

                quadCount++

                verbose("Countour $index has 4 vertices")

                // The loop checks the corners at vertices 1, 2 and 3, wrapping with j % 4. A
                // maximum below 0.3 puts every checked angle between about 72.5 and 107.5 degrees.
                var maxCosine = 0.0
                for (j in 2..4) {
                    val points = approxCurve.toArray()

                    val cosine = angleCosine(
                        points[j % 4],
                        points[j - 2],
                        points[j - 1]
                    )

                    maxCosine = max(maxCosine, abs(cosine))
                }

                verbose("Countour $index has maxCosine=$maxCosine")

                if (maxCosine < 0.3) {
                    rectsCount++

                    verbose("Countour $index is a rectangle")

                    // The box comes from the raw contour, not from the four-vertex approximation.
                    val rect = Imgproc.boundingRect(contour)
                    // Ratio of rect.height to rect.width. For example, 100 over 103 gives about 0.97, which
                    // passes.
                    val squareNess = rect.height / rect.width.toFloat()

                    // Check if the recangle has a 1:1 ration, plus or minus 5% error
                    if (squareNess < 1.05 && squareNess > 0.95) {
                        verbose("Countour $index is a match")
                        // Converts OpenCV's x, y, width and height into Android's left, top, right
                        // and bottom.
                        return Rect(
                            rect.x,
                            rect.y,
                            rect.x + rect.width,
                            rect.y + rect.height
                        )
                    } else {
                        verbose("Countour $index is not a square. Ratio is off by ${1 - squareNess}")
                    }
                }
            }
        }

        verbose("Found nothing in ${contours.size} countours, where $quadCount are 4v, where $rectsCount are rects")
        return null
    }
}

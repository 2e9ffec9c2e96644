/*
 * FaceMarkView calls this after detection, only when a face was found.
 */
package face.marker;

public interface FaceDetectionListener {
    public void onFaceDetected(Boolean detected);
}

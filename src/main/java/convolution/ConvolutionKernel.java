package convolution;

/**
 * A convolution matrix of width by height weights, stored row by row.
 */
public class ConvolutionKernel {
    public int width;
    public int height;
    public float[] data;

    public ConvolutionKernel(int width, int height, float[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}

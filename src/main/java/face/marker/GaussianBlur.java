/*
 * Builds a normalised one-dimensional Gaussian kernel for a given radius and applies it to packed
 * ARGB pixel arrays. convolve blurs each row and writes the result transposed. Calling it twice,
 * with width and height swapped, therefore blurs horizontally and then vertically and restores the
 * original layout.
 */
package face.marker;

import convolution.ConvolutionKernel;
import pixel.PixelMath;

public class GaussianBlur {

    /** The radius of the blur. */
    public float radius;

    /** The convolution kernel. */
    public ConvolutionKernel kernel;

    public GaussianBlur() {
        // The default radius of 2 gives a 5-tap kernel.
        setRadius(2);
    }

    /**
     * Set the radius of the kernel, and hence the standard deviation of the Gaussian blur.
     *
     * @param radius
     *            the radius of the blur in pixels.
     */
    public void setRadius(float radius) {

        this.radius = radius;
        // The kernel has 2*ceil(radius)+1 taps, and sigma is a third of the radius. Taps farther
        // out than the radius are zero; e.g. radius 2.5 gives 7 taps whose outer pair is zero.
        int r = (int) Math.ceil(radius);
        int rows = r * 2 + 1;
        float[] matrix = new float[rows];
        float sigma = radius / 3;
        float sigma22 = 2 * sigma * sigma;
        float sigmaPi2 = 2 * (float) Math.PI * sigma;
        float sqrtSigmaPi2 = (float) Math.sqrt(sigmaPi2);
        float radius2 = radius * radius;
        float total = 0;
        int index = 0;
        for (int row = -r; row <= r; row++) {
            float distance = row * row;
            if (distance > radius2)
                matrix[index] = 0;
            else
                matrix[index] = (float) Math.exp(-(distance) / sigma22) / sqrtSigmaPi2;
            total += matrix[index];
            index++;
        }
        // Dividing by the total makes the weights sum to 1, so flat areas keep their brightness
        // and the 1/sqrt factor cancels out; for radius 2 the weights end up near 0.007, 0.194,
        // 0.598, 0.194, 0.007.
        for (int i = 0; i < rows; i++)
            matrix[i] /= total;

        kernel = new ConvolutionKernel(rows, 1, matrix);
    }

    // Convolves each row and writes the result transposed, so two calls blur both directions
    public static void convolve(ConvolutionKernel kernel, int[] in, int[] out, int width, int height, boolean alpha,
            boolean premultiply, boolean unpremultiply, int edgeAction) {

        float[] matrix = kernel.data;
        int cols = kernel.width;
        int cols2 = cols / 2;

        for (int y = 0; y < height; y++) {
            // The output index starts at y and steps by height, so pixel (x,y) lands in
            // out[x*height+y], which is the transpose.
            int index = y;
            int ioffset = y * width;
            for (int x = 0; x < width; x++) {
                float r = 0, g = 0, b = 0, a = 0;

                for (int col = -cols2; col <= cols2; col++) {
                    float f = matrix[cols2 + col];

                    // Zero taps are skipped.
                    if (f != 0) {
                        int ix = x + col;
                        if (ix < 0) {
                            // edgeAction 1 repeats the edge pixel, and 2 wraps to the opposite end
                            // of the row.
                            if (edgeAction == 1)
                                ix = 0;
                            else if (edgeAction == 2)
                                ix = (ix + width) % width;
                        } else if (ix >= width) {
                            if (edgeAction == 1)
                                ix = width - 1;
                            else if (edgeAction == 2)
                                ix = (ix + width) % width;
                        }
                        int rgb = in[ioffset + ix];
                        int pa = (rgb >> 24) & 0xff;
                        int pr = (rgb >> 16) & 0xff;
                        int pg = (rgb >> 8) & 0xff;
                        int pb = rgb & 0xff;
                        // Premultiplying weights each colour by its alpha so transparent pixels
                        // don't bleed colour into their neighbours; the product is truncated to an
                        // int.
                        if (premultiply) {
                            float a255 = pa * (1.0f / 255.0f);
                            pr *= a255;
                            pg *= a255;
                            pb *= a255;
                        }
                        a += f * pa;
                        r += f * pr;
                        g += f * pg;
                        b += f * pb;
                    }
                }
                // Dividing by a/255 undoes premultiplication; fully transparent and fully opaque
                // results are left as they are.
                if (unpremultiply && (a != 0 && a != 255)) {
                    float f = 255f / a;
                    r *= f;
                    g *= f;
                    b *= f;
                }
                // Adding 0.5 rounds to the nearest value; when alpha is false, the output is fully
                // opaque.
                int ia = alpha ? PixelMath.clamp((int) (a + 0.5)) : 0xff;
                int ir = PixelMath.clamp((int) (r + 0.5));
                int ig = PixelMath.clamp((int) (g + 0.5));
                int ib = PixelMath.clamp((int) (b + 0.5));
                out[index] = (ia << 24) | (ir << 16) | (ig << 8) | ib;
                index += height;
            }
        }
    }

    @Override
    public String toString() {
        return "Blur/Gaussian Blur...";
    }
}

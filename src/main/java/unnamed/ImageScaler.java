/*
 * Resizes an image by nearest-neighbour sampling: it copies the source pixels into an int array,
 * picks one source pixel for each destination pixel, and builds a new image keeping alpha.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageScaler {
    public final Image scaleImage(final Image src, final int desW, final int desH,
            final int curModel) {
        int srcW, srcH, desPix[], srcPix[];
        Image desImg;
        srcW = src.getWidth();
        srcH = src.getHeight();
        desPix = new int[desW * desH];

        Image source = src;
        int width = src.getWidth();
        int height = source.getHeight();
        srcPix = new int[width * height];
        source.getRGB(srcPix, 0, width, 0, 0, width, height);
        source = null;
        // i:height;j:width
        for (int i = 0; i < desH; i++) {
            for (int j = 0; j < desW; j++) {
                // Integer division maps each target pixel back; e.g. scaling 100 wide to 50 wide,
                // j=7 reads source column 14.
                desPix[j + i * desW] = srcPix[j * srcW / desW + i * srcH / desH * srcW];
            }
        }

        srcPix = null;
        desImg = Image.createRGBImage(desPix, desW, desH, true);
        desPix = null;
        return desImg;
    }
}

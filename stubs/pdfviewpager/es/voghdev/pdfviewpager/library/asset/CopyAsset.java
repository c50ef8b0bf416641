// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library).
package es.voghdev.pdfviewpager.library.asset;

public interface CopyAsset {
    void copy(String assetName, String destinationPath);

    interface Listener {
        void success(String assetName, String destinationPath);

        void failure(Exception e);
    }
}

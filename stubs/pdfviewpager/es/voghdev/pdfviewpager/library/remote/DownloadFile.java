// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library).
package es.voghdev.pdfviewpager.library.remote;

/**
 * Unlike the library, there is no download method here and no onProgressUpdate callback.
 */
public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);
    }
}

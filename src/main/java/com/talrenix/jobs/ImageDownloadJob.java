/*
 * Downloads the image chosen by ImageDownloader.getBestImage for a book into the app working
 * directory, then posts DownloadedImageEvent. A static set of pending ISBNs makes a job built
 * while another for the same ISBN is pending skip its run. The job has no network requirement,
 * carries the logout cancel tag, and is retried after failures until runCount reaches maxRunCount.
 */
package com.talrenix.jobs;

import com.birbit.android.jobqueue.Job;
import com.talrenix.TalrenixApp;
import com.talrenix.events.DownloadedImageEvent;
import com.talrenix.model.Book;
import com.talrenix.rest.clients.StreamingRestClient;
import com.talrenix.rest.utils.ImageDownloader;
import com.talrenix.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentSkipListSet;

import okio.BufferedSink;
import de.greenrobot.event.EventBus;
import okhttp3.Response;
import okio.Okio;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class ImageDownloadJob extends Job {
    public final Book book;
    public final boolean isDuplicate;
    public static final ConcurrentSkipListSet<String> pendingIsbns = new ConcurrentSkipListSet<>();

    public ImageDownloadJob(Book book) {
        super(new Params(10).addTags("TAG_CANCEL_ON_LOGOUT"));
        this.book = book;
        // Keyed by ISBN. Only the first job for an ISBN adds it; later jobs become duplicates.
        if(pendingIsbns.contains(book.getISBN())) {
            isDuplicate = true;
        } else {
            isDuplicate = false;
            pendingIsbns.add(book.getISBN());
        }
    }

    @Override
    public void onAdded() {
        LogUtil.d("JOB", getClass().getSimpleName() + ". Added isbn: " + book.getISBN());
    }

    @Override
    public void onRun() throws IOException {
        // A duplicate leaves the ISBN in the set, since the pending original still owns it.
        if(isDuplicate) {
            LogUtil.w("JOB", getClass().getSimpleName() + ". Already run isbn: " + book.getISBN() + " .Canceled");
            return;
        }
        LogUtil.d("JOB", getClass().getSimpleName() + ". Start run isbn: " + book.getISBN());
        downloadImageTo(TalrenixApp.getWorkingDirectory(), book);

        // Posted only if downloadImageTo returns. A thrown error skips the event and goes to the
        // retry logic.
        EventBus.getDefault().post(new DownloadedImageEvent());

        LogUtil.d("JOB", getClass().getSimpleName() + ". Finish run isbn: " + book.getISBN());
        // Skipped when an exception escapes, so the ISBN stays pending until onCancel removes it.
        pendingIsbns.remove(book.getISBN());
    }

    /**
     * Writes to "<directory>/<isbn>.jpg", for example "abc/978000.jpg". A book with no image URL
     * only logs a warning and still posts the downloaded event.
     */
    public final void downloadImageTo(String directory, Book book) throws IOException {
        String url = ImageDownloader.getBestImage(book);
        if (url != null) {
            BufferedSink dest = null;
            Response response = null;
            StringBuilder filename = new StringBuilder(directory)
                    .append(File.separator).append(book.getISBN())
                    .append(".jpg");
            try {
                LogUtil.d("Downloading image: " + url);
                StreamingRestClient streamingClient = TalrenixApp.Companion.getInstance().streamingClient;
                response = streamingClient.performRequest(url, false);

                File file = new File(filename.toString());
                // Okio.sink opens the file for writing, replacing any earlier content. writeAll
                // then copies the whole response body into it.
                dest = Okio.buffer(Okio.sink(file));

                dest.writeAll(response.body().source());

            } catch (Throwable t) {
                // On any failure, both the sink and the response are closed before rethrowing, so
                // the file handle and connection are released.
                if(dest != null) {
                    dest.close();
                }
                if(response != null) {
                    response.close();
                }
                throw t;
            }

            if(dest != null) {
                dest.close();
            }
            // Reached only after response.body() was read, so response is non-null here.
            response.close();
        } else {
            LogUtil.w("Book without images: " + book.getISBN(), new Exception());
        }
    }

    @Override
    public void onCancel(int cause, Throwable throwable) {
        // Frees the ISBN so a later job for this book is not marked duplicate. A null book is
        // logged as isbn-null.
        if (pendingIsbns != null && book != null) {
            pendingIsbns.remove(book.getISBN());
        }
       String isbn = book != null ? book.getISBN() : "isbn-null";
        LogUtil.w("JOB", getClass().getSimpleName() + ". Canceled isbn: " + isbn , throwable);

    }

    @Override
    public int getRetryLimit() {
        return 4;
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Logs each failure as a warning. Returns CANCEL only when runCount equals maxRunCount
        // (limit 4) and RETRY before that.
        LogUtil.w("JOB", getClass().getSimpleName() + ". Failed isbn: " + book.getISBN() + ". Retry: " + runCount + ". " + throwable.getMessage());

        return runCount == maxRunCount ? RetryConstraint.CANCEL : RetryConstraint.RETRY;
    }
}

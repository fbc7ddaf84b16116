/*
 * Downloads a book to a file path within a job and returns whether it succeeded.
 */
package com.talrenix.utils;

import com.birbit.android.jobqueue.Job;
import com.talrenix.model.Book;

public interface BookDownloader {

    boolean downloadBook(Book book, String outputPath,Job job);

}

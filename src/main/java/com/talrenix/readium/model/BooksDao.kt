/*
 * Declares a marker interface with no members.
 */
package com.talrenix.readium.model

interface BooksDao

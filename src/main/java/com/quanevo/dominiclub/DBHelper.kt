/*
 * Loads key/value rows from a content provider into an in-memory map and then runs a completion
 * callback once. Construction starts the load through LoaderManager, and onLoadFinished fills
 * m_dbContent. getValue reads only that map, so it returns null until loading has finished.
 * setValue and removeValue change the map and the provider together.
 */
package com.quanevo.dominiclub

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.quanevo.dominiclub.DCContentProvider.Companion.contentProviderStuff
import com.quanevo.dominiclub.DCContentProvider.Companion.dbFields

class DBHelper( fragmentActivity : FragmentActivity, contentURI : Uri, onComplete : () -> Unit ) : LoaderManager.LoaderCallbacks<Cursor> {
    val m_fragmentActivity : FragmentActivity = fragmentActivity
    val m_contentURI : Uri = contentURI
    /**
     * Nullable so that onCompleteFun can clear it after the first call, which makes the callback
     * run at most once.
     */
    var m_onComplete : (() -> Unit)? = onComplete
    var m_dbContent : HashMap< String, String > = HashMap< String, String >()


    companion object staticFields {
        enum class dbKeys( val _key: String ) {
            //list of vars you want to save here
            LOGGED_OUT("LOGGED_OUT"),
            USER_ID("USER_ID");
        }
    }

    init {
        // Loader id 0 is started here and destroyed again in onLoadFinished.
        LoaderManager.getInstance( m_fragmentActivity ).initLoader( 0, null, this )
    }

    private fun onCompleteFun() {
        if( m_onComplete != null ) {
            m_onComplete?.invoke()
        }
        m_onComplete = null
    }

    override fun onCreateLoader(id : Int, args : Bundle?) : Loader<Cursor> {
        // Asks for every row, sorted by the key column.
        return CursorLoader( m_fragmentActivity, m_contentURI, null, null,
            null, dbFields._key )
    }

    override fun onLoadFinished( loader : Loader<Cursor>, data : Cursor? ) {
        // A null cursor still finishes the load, with the map left unchanged.
        data ?: return onCompleteFun()

        m_dbContent.clear()
        // On an empty cursor moveToFirst leaves the cursor after the last row, so the loop below
        // adds nothing.
        data.moveToFirst()

        while ( data.isAfterLast == false ) {
            // Column 0 is read as the key and column 1 as the value; when a key appears twice, the
            // later row wins.
            m_dbContent.put( data.getString( 0 ), data.getString( 1 ) )
            data.moveToNext()
        }

        // Destroying the loader stops further results from reaching this callback after the first
        // load.
        LoaderManager.getInstance( m_fragmentActivity ).destroyLoader( 0 )
        onCompleteFun()
    }

    override fun onLoaderReset( loader : Loader<Cursor> ) {
    }

    fun setValue( _key: String, _value: String ) {
        val values = ContentValues()
        values.put( dbFields._key, _key )
        values.put( dbFields._value, _value )

        m_dbContent.put( _key, _value )
        // Inserts through contentProviderStuff.contentUri, while removeValue deletes through
        // m_contentURI.
        m_fragmentActivity.contentResolver.insert(
            contentProviderStuff.contentUri,
            values
        )

    }

    fun getValue( _key : String ) : String? {
        return m_dbContent[ _key ]
    }

    fun removeValue( _key : String ) {
        m_dbContent.remove( _key )
        m_fragmentActivity.contentResolver.delete(
            m_contentURI,
            dbFields._key + " = ?",
            arrayOf( _key ) )
    }



}

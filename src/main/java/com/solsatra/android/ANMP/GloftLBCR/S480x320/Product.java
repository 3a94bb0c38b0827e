/*
 * Holds a product record whose kind and name are kept in GameState's encoded forms. Every
 * constructor passes the kind through GameState.encodeKind and any non-null name through
 * GameState.encodeString.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

/**
 * Product entry with an encoded kind and name.
 */
public final class Product
{
	String id = "";
	/**
	 * Even an object made with the no-argument constructor holds an encoded zero here, not a raw
	 * 0.
	 */
	int kind = GameState.encodeKind( 0 );
	String encodedName = "";
	String value = "";
	private long timestamp = 0L;
	String extra = "";
	
	public Product() {
	}
	
	public Product( final Product other ) {
		this.id = other.id;
		// Decodes the source's kind and encodes it again instead of copying the int directly.
		this.kind = GameState.encodeKind( GameState.decodeKind( other.kind ) );
		this.setEncodedName( other.encodedName );
		this.value = other.value;
		this.timestamp = other.timestamp;
	}
	
	public Product( final String id, final int kind, final String encodedName, final String value ) {
		this.id = id;
		this.kind = GameState.encodeKind( kind );
		this.setEncodedName( encodedName );
		this.value = value;
	}
	
	public Product( final String id, final int kind, final String encodedName, final String value, final String extra ) {
		this.id = id;
		this.kind = GameState.encodeKind( kind );
		this.setEncodedName( encodedName );
		this.value = value;
		this.extra = extra;
	}
	
	private void setEncodedName( final String s ) {
		// A null name leaves the field at its previous value instead of storing null.
		if ( s != null ) {
			this.encodedName = GameState.encodeString( s );
		}
	}
}

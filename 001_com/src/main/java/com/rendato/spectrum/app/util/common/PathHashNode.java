package com.rendato.spectrum.app.util.common;

import java.util.zip.CRC32;

public interface PathHashNode {
    
    public CsModelHandle getModelHandle();
    
    public PathHashNode getParentNode();
    
    
    public class Calculate {
        
        /**
         * Calculate a 64 bit hash of an objects path to the root. Bits 32 through 63 are a standard DJB bernstein hash, and bits 0 through 31 are a crc 32.
         * 
         * Both are non-cryptographic hash functions.
         *
         * @param node the node whose path is hashed
         * @return the 64 bit path hash, or 0 for a null node
         */
        public static long pathHash( PathHashNode node ) {
            int hash = 5381;
            if( null == node )
                return 0;
            
            CsModelHandle h = node.getModelHandle();
            PathHashNode hn = node;
            long lVal;
            byte[] lBytes = new byte[ 4 ];
            CRC32 crc = new CRC32();
            // If the starting node's handle is null, nothing is hashed: the result is 5381 << 32 |
            // 0 = 0x0000150500000000.
            while( null != h ) {
                lVal = h.getModelHandle();
                
                lBytes[ 0 ] = (byte)( 0xff & lVal );
                lBytes[ 1 ] = (byte)( 0xff & ( lVal >> 8 )  );
                lBytes[ 2 ] = (byte)( 0xff & ( lVal >> 16 ) );
                // & binds tighter than |, so this byte carries handle bits 24-28 in its low 5 bits
                // and bits 52-54 in its top 3 bits.
                lBytes[ 3 ] = (byte)( 0x1f & ( lVal >> 24 ) | ( 0xE0 & ( lVal >> 47 ) ) );
                
                crc.update( lBytes );
                
                
                // hash * 33 + byte, with int overflow wrapping. Java bytes are signed, so bytes of
                // 0x80 and above add a negative value.
                hash = ( ( hash << 5 ) + hash ) + lBytes[ 0 ];
                hash = ( ( hash << 5 ) + hash ) + lBytes[ 1 ];
                hash = ( ( hash << 5 ) + hash ) + lBytes[ 2 ];
                hash = ( ( hash << 5 ) + hash ) + lBytes[ 3 ];
                
                
                hn = hn.getParentNode();
                if( null == hn )
                    break;
                
                h = hn.getModelHandle();
                
            }
            
            long lHash = hash;
            // The shift pushes out the sign-extension bits. crc.getValue() lies in 0..2^32-1, so
            // the OR only fills the low half.
            lHash <<= 32;
            lHash |= crc.getValue();
            
            return lHash;
            
        }
        
    }

}

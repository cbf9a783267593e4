/*
 * Holds one request's fields and serializes them into a fixed-layout byte frame: STX, fixed-width
 * fields, five flag characters, ETX and a CRC. When spSignFS equals Constants.FS, a second framed
 * block with signature data follows. Callers fill the public fields and then call
 * Request_getBytes, which does not validate them.
 */
package kr.co.galvazo.delivery;

public class RequestObject
{
    public int         cSalePrice;
    public int         cTaxPrice;
    public int         cServicePrice;
    
    public String      cApprovalCode;
    public String      cPinNumber;
    public char        cVersion;
    
    public char        dFlag;
    public String      dVersion;
    public String      dNo;
    public String      dSamId;
    public char        dMFlag;
    public char        dPFlag;
    public char        dTelecom;
    public char        dCardFlag;
    public char        dJobFlag;
    public String      spSignCode;
    public char        spSignFS;
    public char        spSignHashFlag;
    public char        spSignCtrlFlag;
    public String      spSignHashValue;
    /**
     * Sets both the 4-character length field and how many bytes of spSignData are sent; spSignData
     * must hold at least this many, or arraycopy throws.
     */
    public int         spSignLen;
    public byte[]      spSignData;
    public char        cFormat;
    public String      cPayment;
    public String      cJTCode;
    public String      cTrack;
    public int         cPlan;
    public String      cSaleDate;
    public String      cSaleTime;
    public String      cReserved;
    
     public byte[] Request_getBytes() {
        // The fixed part is 172 bytes through ETX, and 174 leaves room for a two-byte CRC. The
        // signature block adds 55 header bytes, an ETX and a CRC (58), plus the data, so spSignLen
        // 100 gives 332.
        int length = (this.spSignFS == Constants.FS ) ? (174 + 58 + this.spSignLen ) : 174;

        byte[] buffer= new byte[length];
    	
        // Each StringUtils helper returns the offset just past what it wrote, so the chain lays
        // the fields end to end. Reordering these lines changes the byte layout.
        int offset = 0;
        offset = ( StringUtils.copyChar(Constants.STX,buffer,offset) );
        offset = ( StringUtils.copyChar(this.cFormat,buffer,offset) );
        offset = ( StringUtils.copyRpad(this.cPayment, 2, buffer, offset) );
    	
        offset = ( StringUtils.copyRpad(this.cJTCode, 10, buffer, offset) );
        offset = ( StringUtils.copyRpad(this.cTrack, 40, buffer, offset) );
        offset = ( StringUtils.copyLpad(this.cPlan, 2, buffer, offset) );
        offset = ( StringUtils.copyLpad(this.cSalePrice, 8, buffer, offset) );
        offset = ( StringUtils.copyLpad(this.cTaxPrice, 8, buffer, offset) );
        offset = ( StringUtils.copyLpad(this.cServicePrice, 8, buffer, offset) );
        
        offset = ( StringUtils.copyRpad(this.cSaleDate, 6, buffer, offset) );
        offset = ( StringUtils.copyRpad(this.cSaleTime, 6, buffer, offset) );
        offset = ( StringUtils.copyRpad(this.cApprovalCode, 8, buffer, offset) );
    	
        offset = ( StringUtils.copyRpad(this.cPinNumber, 16, buffer, offset) );
        offset = ( StringUtils.copyChar(this.cVersion,buffer,offset) );
        offset = ( StringUtils.copyRpad(this.cReserved, 16, buffer, offset) );
        
        offset = ( StringUtils.copyChar(this.dFlag,buffer,offset) );
        offset = ( StringUtils.copyRpad(this.dNo, 14, buffer, offset) );
        offset = ( StringUtils.copyRpad(this.dVersion, 2, buffer, offset) );
        offset = ( StringUtils.copyRpad(this.dSamId, 16, buffer, offset) );
        
        offset = ( StringUtils.copyChar(this.dMFlag,buffer,offset) );
        offset = ( StringUtils.copyChar(this.dPFlag,buffer,offset) );
        offset = ( StringUtils.copyChar(this.dTelecom,buffer,offset) );
        offset = ( StringUtils.copyChar(this.dCardFlag,buffer,offset) );
        offset = ( StringUtils.copyChar(this.dJobFlag,buffer,offset) );
        
        // ETX lands at index 171, and offset becomes 172.
        offset = ( StringUtils.copyChar(Constants.ETX,buffer,offset) );
        // Starting at 1 with count offset-1 covers format through ETX and leaves out the STX.
        byte[] crc = CRC16.getCrc16(buffer, 1 ,offset-1);
        offset = ( StringUtils.copyArray(crc,buffer,offset) );
        
        
        // Records where the signature block starts (174) so its CRC covers only that block.
        int start_offset = offset;
        int copylen = 0;
        
        if( this.spSignFS == Constants.FS ){
	        offset = ( StringUtils.copyChar(this.spSignFS,buffer,offset) );
	        
	        offset = ( StringUtils.copyChar(this.spSignHashFlag,buffer,offset) );
	        offset = ( StringUtils.copyChar(this.spSignCtrlFlag,buffer,offset) );
			offset = ( StringUtils.copyRpad(this.spSignCode, 16, buffer, offset) );
			offset = ( StringUtils.copyRpad(this.spSignHashValue, 32, buffer, offset) );
			offset = ( StringUtils.copyLpad(this.spSignLen, 4, buffer, offset) );
			copylen = this.spSignLen;
			// Only the first spSignLen bytes of spSignData reach the frame, through this temporary
			// copy.
			byte[] dest = new byte [ copylen ];
			System.arraycopy( this.spSignData, 0, dest, 0, copylen );
			
			System.arraycopy( dest, 0, buffer, offset, copylen);  
			
			
			offset += copylen;
			offset = ( StringUtils.copyChar( Constants.ETX,buffer,offset) );
				
			// Skips the FS byte and covers the hash flag through the block's ETX.
			crc = CRC16.getCrc16( buffer,start_offset+1, offset - start_offset-1 );
			
			offset = ( StringUtils.copyArray(crc,buffer,offset) );
		}
			
        // Without a signature block the 174-byte buffer is filled exactly.
        return buffer;
    }
    
}

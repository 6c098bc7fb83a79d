/**
 * Prints the results of byte arithmetic done through Mem's register and unsigned helpers, so that
 * signed and unsigned handling can be checked by eye. runTests picks a test by its exact name; an
 * unknown name runs nothing, and a null name throws. The add, multiply and divide tests put one
 * operand in register 224. Each then prints the signed result, the unsigned result cut to a byte
 * and the unsigned result cut to a short.
 */
public class KTests {

   /**
    * Only index 224 of this array is written or read by the tests.
    */
   private static byte[] myRegs = new byte[256];
   
   public static void runTests(String testName) {
      if (testName.equals("SIGNEDBYTEDEC"))
         signedByteDec();
      if (testName.equals("SIGNEDBYTEADD"))
         signedByteAdd();
      if (testName.equals("SIGNEDBYTEMUL"))
         signedByteMul();
      if (testName.equals("SIGNEDBYTEDIV"))
         signedByteDiv();
      if (testName.equals("OTHERS"))
         otherTests();
   }

   
   private static void otherTests() {
      System.out.println("1f8 is 504");
      System.out.println("fffffff8 is -8");
      System.out.println("");
      byte[] b = new byte[2];
      b[0] = (byte)0xfe;
      b[1] = (byte)0xff;
      // Reads the two bytes 0xfe and 0xff as one word. The result is then masked to 16 bits and
      // then to 8, so only the low byte of that word is printed.
      int w = Mem.GETMEMW(b, 0);
      int h = w & 0xffff;
      int j = h & 0xff;   
      System.out.println("reg is " + j);
   }

   
   private static void signedByteDec() {
      int sgnval = -128;
      System.out.println("doing " + sgnval + " - 1");
      short usgnval = Mem.bUnsigned((byte)sgnval);
      System.out.println("as unsigned " + usgnval);
      System.out.println("signed dec " + (byte)((byte)usgnval - 1));
      byte usgndecval = (byte)(Mem.bUnsigned((byte)usgnval) - 1);
      System.out.println("unsigned dec byte " + usgndecval );
      short ususgndecval = (short)(Mem.bUnsigned((byte)usgnval) - 1);
      System.out.println("unsigned dec short " + ususgndecval);
   }

   private static void rest() {
   }

   private static void signedByteMul() {
      int sgnval = -1;
      System.out.println("doing 1 * " + sgnval);
      // (short)-1 is still -1, so the later (byte) cast gives -1 as the signed operand.
      short usgnval = (short)sgnval;
      Mem.SETREGB(myRegs, 224, (byte)1);
      // Both factors are promoted to int before multiplying, and the byte cast keeps only the low
      // 8 bits of the product.
      byte sgnmulval = (byte)(Mem.GETREGB(myRegs, 224) * (byte)usgnval);
      System.out.println("signed mul " + sgnmulval);
      byte usgnmulval = (byte)(Mem.bUnsigned(Mem.GETREGB(myRegs, 224)) * Mem.bUnsigned((byte)usgnval));
      System.out.println("unsigned mul byte " + usgnmulval);
      short ususgnmulval = (short)(Mem.bUnsigned(Mem.GETREGB(myRegs, 224)) * Mem.bUnsigned((byte)usgnval));
      System.out.println("unsigned mul short " + ususgnmulval);
   }

   private static void signedByteAdd() {
      int sgnval = -1;
      System.out.println("doing " + sgnval + " + 1");
      short usgnval = (short)sgnval;
      Mem.SETREGB(myRegs, 224, (byte)1);
      byte sgnaddval = (byte)(Mem.GETREGB(myRegs, 224) + (byte)usgnval);
      System.out.println("signed add " + sgnaddval);
      byte usgnaddval = (byte)(Mem.bUnsigned(Mem.GETREGB(myRegs, 224)) + Mem.bUnsigned((byte)usgnval));
      System.out.println("unsigned add byte " + usgnaddval);
      short ususgnaddval = (short)(Mem.bUnsigned(Mem.GETREGB(myRegs, 224)) + Mem.bUnsigned((byte)usgnval));
      System.out.println("unsigned add short " + ususgnaddval);
   }

   private static void signedByteDiv() {
      int sgnval = -1;
      System.out.println("doing 2 / " + sgnval);
      short usgnval = (short)sgnval;
      Mem.SETREGB(myRegs, 224, (byte)2);
      byte sgndivval = (byte)(Mem.GETREGB(myRegs, 224) / (byte)usgnval);
      System.out.println("signed div " + sgndivval);
      byte usgndivval = (byte)(Mem.bUnsigned(Mem.GETREGB(myRegs, 224)) / Mem.bUnsigned((byte)usgnval));
      System.out.println("unsigned div byte " + usgndivval);
      // In the unsigned forms, -1 passes through bUnsigned first, so the divisor is whatever that
      // returns for the byte 0xff rather than -1.
      short ususgndivval = (short)(Mem.bUnsigned(Mem.GETREGB(myRegs, 224)) / Mem.bUnsigned((byte)usgnval));
      System.out.println("unsigned div short " + ususgndivval);
   }

   public static String getCVSID() {
      return "$Id: KTests.java,v 1.2 2002/10/06 15:27:31 Morgan Alex Exp $";
   }

}

/*
 * Prints a receipt on its own thread, over the printer socket held by a TCalcForm. run fills the
 * form's receipt pattern with the amount and writes two fixed control sequences. It then writes
 * the text as UTF-8 and four line feeds, flushes, and closes the stream.
 */
package app.orders;

import android.util.Log;

import java.io.OutputStream;
import java.math.BigDecimal;

import solrato.iTaxi.driver.TCalcForm;

public final class ReceiptPrintThread extends Thread {
    public final TCalcForm calcForm;

    public ReceiptPrintThread(TCalcForm _owner) {
        this.calcForm = _owner;
    }

    @Override
    public final void run() {
        try {
            Log.d("iTaxi_CalcForm", "Печать чека.");
            byte newLine[] = {0x0A};
            byte printFormat[] = {0x1B, 0x4B, 0x31};
            byte charFormat[] = {0x1B, 0x52, 0x41};
            // printerSocket must already be connected; otherwise the exception is logged and
            // nothing prints.
            OutputStream printerOstream = this.calcForm.printerSocket.getOutputStream();
            String sSChet = "";
            String sSWas = "";
            String sS = calcForm.patternCheck.replace("<br>", "\n");
            // The amount is rounded up to two decimals and then printed as a double, so 12.341
            // becomes 12.35, and 12.5 prints as 12.5.
            sS = sS.replace("@Money@", "" + (new BigDecimal(String.valueOf(calcForm.getMoney())).setScale(2, BigDecimal.ROUND_UP)).doubleValue());
            sSWas = "\nСчет No: ABCDEF28060000005    04-08-2011\n-----------------------------------------"
                    + "\n\n"
                    ;
            sSWas = sSWas + "Total Qty:      2.0\n";
            sSChet = sS;
            printerOstream.write(printFormat);
            printerOstream.write(charFormat);
            byte textBytes[] = sSChet.getBytes("UTF-8");
            printerOstream.write(textBytes);
            printerOstream.write(newLine);
            printerOstream.write(newLine);
            printerOstream.write(newLine);
            printerOstream.write(newLine);
            printerOstream.flush();
            // The stream is closed only after a 2000 ms pause that follows the flush.
            Thread.sleep(2000);
            printerOstream.close();
        } catch (Exception e) {
            Log.e("iTaxi_CalcForm", "Exe BTPrint: " + e.getMessage());
        }
    }
}

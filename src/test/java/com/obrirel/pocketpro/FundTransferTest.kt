/*
 * Robolectric tests of the fund transfer screen against the local API server. The main test logs
 * in, opens the screen from home, picks a customer from the bottom sheet and sends money. It then
 * checks the new balance on the server itself, followed by the dialogs for a repeated transfer and
 * for an amount above the balance.
 */
package com.obrirel.pocketpro

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrirel.pocketpro.activities_fundtransfers.FundTransferActivity
import com.obrirel.pocketpro.models.UserListModel
import com.obrirel.pocketpro.utils.AppPrefs

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FundTransferTest {

    @Before
    fun server() = startServer()

    /**
     * Opens the customer sheet, checks its three names in order, taps the first and expects the
     * sheet to close.
     */
    private fun FundTransferActivity.pickFirstCustomer() {
        findViewById<View>(R.id.rlUserName).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // Runs pending main-looper work so the RecyclerView has laid out its rows before
        // childCount is read.
        shadowOf(Looper.getMainLooper()).idle()
        val rows = sheet.findViewById<RecyclerView>(R.id.rvspinner)!!
        val names = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvRowName).text.toString() }
        assertEquals(listOf("Asha Stores", "Kiran Mart", "Meena Traders"), names)
        rows.getChildAt(0).performClick()
        assertFalse(sheet.isShowing)
    }

    /** The answer dialog's title and message; taps its OK. */
    private fun answer(): List<String> {
        // The answer arrives from a background thread, so this polls until the alert is showing.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val shown = listOf(androidx.appcompat.R.id.alertTitle, android.R.id.message)
            .map { dialog.findViewById<TextView>(it)!!.text.toString() }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the dismissal from OK run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle()
        return shown
    }

    @Test
    fun transferToAPickedCustomer() {
        val home = logIn()
        home.findViewById<View>(R.id.btnFundTransfer).performClick()
        val transfer = next(home) as FundTransferActivity
        // Waits for the three customers that the screen loads from the server after it starts.
        waitFor { transfer.userListModelArrayList.size == 3 }
        val name = transfer.findViewById<TextView>(R.id.tvCustomerName)
        val amount = transfer.findViewById<EditText>(R.id.etTransferFundsAmount)
        val send = transfer.findViewById<View>(R.id.btnTransferFunds)

        send.performClick()
        assertEquals("Please Select Customer", name.error.toString())
        transfer.pickFirstCustomer()
        assertEquals("Asha Stores", name.text.toString())
        assertEquals(transfer.userListModelArrayList[0].clbal, transfer.findViewById<TextView>(R.id.tvUserBalance).text.toString())
        send.performClick()
        assertEquals("Invalid Amount", amount.error.toString())

        // An amount from 1 to 1000 that differs between runs, so a server left running from an
        // earlier run is unlikely to hold this transfer already.
        val sent = (System.currentTimeMillis() % 1000 + 1).toString()
        val before = post("user", "cus_id=2").getJSONObject("result").getString("clbal").toBigDecimal()
        amount.setText(sent)
        send.performClick()
        assertFalse(send.isEnabled)
        assertEquals("Request Status", answer()[0])
        // BigDecimal keeps the comparison exact: a balance of 250 and a sent amount of 7 must read
        // back as 257.
        assertEquals(before + sent.toBigDecimal(), post("user", "cus_id=2").getJSONObject("result").getString("clbal").toBigDecimal())
        assertTrue(name.text.isEmpty() && amount.text.isEmpty())
        assertEquals(View.INVISIBLE, transfer.findViewById<View>(R.id.progress_bar).visibility)

        transfer.pickFirstCustomer()
        amount.setText(sent)
        send.performClick()
        assertEquals(listOf("Attention!", "You already sent $sent to Asha Stores"), answer())

        transfer.pickFirstCustomer()
        amount.setText("100000000")
        send.performClick()
        assertTrue(answer()[1].startsWith("Amount is above your balance"))

        transfer.findViewById<View>(R.id.ivBackBtn).performClick()
        assertTrue(transfer.isFinishing)
    }

    @Test
    fun launchExtraPreselectsTheCustomer() {
        // Sets the saved user directly because this test skips login; the extra alone must fill in
        // the name, the balance and user_id.
        AppPrefs.putStringPref("userModel", """{"cus_id":"1"}""", RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), FundTransferActivity::class.java)
            .putExtra("userListModel", UserListModel("3", "Kiran Mart", "250"))
        val transfer = Robolectric.buildActivity(FundTransferActivity::class.java, intent).setup().get()
        assertEquals("Kiran Mart", transfer.findViewById<TextView>(R.id.tvCustomerName).text.toString())
        assertEquals("250", transfer.findViewById<TextView>(R.id.tvUserBalance).text.toString())
        assertEquals("3", transfer.user_id)
    }
}

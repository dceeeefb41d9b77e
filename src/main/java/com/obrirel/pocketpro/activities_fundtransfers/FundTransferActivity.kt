/*
 * Runs a two-step fund transfer from the logged-in user to a chosen customer. On create, the
 * screen loads the customer list. A customer comes from the launch extra or from a bottom-sheet
 * pick, which sets user_id. The transfer button first sends a duplicate check. Only a negative
 * answer to that check leads to the real transfer request. Every network reply returns through
 * onAPICallCompleteListner, which branches on the flag string given to AppApiCalls; user_id,
 * checkedAmount and the shared user list carry state between those steps.
 */
package com.obrirel.pocketpro.activities_fundtransfers

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.obrirel.pocketpro.R
import com.obrirel.pocketpro.models.UserListModel
import com.obrirel.pocketpro.models.UserModel
import com.obrirel.pocketpro.network_calls.AppApiCalls
import com.obrirel.pocketpro.recyclerview_adapters.UserListAdapter
import com.obrirel.pocketpro.utils.AppCommonMethods
import com.obrirel.pocketpro.utils.AppPrefs

import org.json.JSONObject

class FundTransferActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    UserListAdapter.ListAdapterListener {
    /**
     * Each flag is passed to one AppApiCalls instance and compared in onAPICallCompleteListner to
     * tell which request a reply belongs to.
     */
    val FUND_TRANSFER = "FUND_TRANSFER"
    val WALLET_BALANCE = "WALLET_BALANCE"
    val GET_USER_ID = "GET_USER_ID"
    val GET_USERLIST = "GET_USERLIST"
    val SAME_FUNDTRANSFER= "SAME_FUNDTRANSFER"
    /**
     * Logged-in user parsed from prefs in onCreate; its cus_id is sent as the sender in the list,
     * check and transfer requests.
     */
    lateinit var userModel: UserModel
    var bottomSheetDialogUsers: BottomSheetDialog? = null

    lateinit var userListAdapter: UserListAdapter
    lateinit var userListModel: UserListModel
    /**
     * Filled by the GET_USERLIST reply and handed to each new UserListAdapter as the same list
     * object, so a sheet shows whatever has loaded by the time it opens.
     */
    var userListModelArrayList: ArrayList<UserListModel> = ArrayList()

    /**
     * Receiver's cus_id, set from the launch extra or a sheet pick; empty when the screen starts
     * without extras.
     */
    var user_id = ""
    /**
     * Amount captured when the duplicate check is sent, later used for the real transfer.
     */
    var checkedAmount = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // statusBarColor is only drawn while the window draws its own system bar backgrounds,
            // so the flag is added before setting the colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // finally change the color
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        setContentView(R.layout.activity_fund_transfer)


        val rootLayout = findViewById<RelativeLayout>(R.id.rl_main)
        // The "theme" pref holds a resource id used directly as the root background.
        rootLayout.setBackgroundResource(AppPrefs.getIntPref("theme", this@FundTransferActivity))

        val custToolbar = findViewById<Toolbar>(R.id.custToolbar)

        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        val extras = intent.extras
        if (extras != null) {
            // A launch extra preselects the receiver and shows its name and balance.
            userListModel = extras.getSerializable("userListModel") as UserListModel
            findViewById<TextView>(R.id.tvCustomerName).text = userListModel.cus_name
            findViewById<TextView>(R.id.tvUserBalance).text = userListModel.clbal
            user_id = userListModel.cus_id
        }else{
            findViewById<TextView>(R.id.tvCustomerName).text = ""
            findViewById<TextView>(R.id.tvUserBalance).text = ""

            user_id = ""
        }

        val strUserModel = AppPrefs.getStringPref("userModel", this@FundTransferActivity)
        // The user is stored in prefs as JSON text and rebuilt with Gson before its cus_id is
        // used.
        userModel = Gson().fromJson(strUserModel, UserModel::class.java)
        getUserList(userModel.cus_id)


        findViewById<RelativeLayout>(R.id.rlUserName).setOnClickListener {
            ShowBottomSheetUserList()
        }

        findViewById<Button>(R.id.btnTransferFunds).setOnClickListener {


            // Checks run in order and stop at the first empty field; the amount is passed on as
            // typed, as a string.
            if (findViewById<TextView>(R.id.tvCustomerName).text.toString().isEmpty()) {
                findViewById<TextView>(R.id.tvCustomerName).requestFocus()
                findViewById<TextView>(R.id.tvCustomerName).error =
                    "Please Select Customer"
            } else if (findViewById<EditText>(R.id.etTransferFundsAmount).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.etTransferFundsAmount).requestFocus()
                findViewById<EditText>(R.id.etTransferFundsAmount).error =
                    "Invalid Amount"
            } else {
                checkIfSameFundTransfer(
                    userModel.cus_id,
                    user_id,
                    findViewById<EditText>(R.id.etTransferFundsAmount).text.toString()
                )
            }
        }
    }

    /**
     * First step of a transfer; offline, it only shows a toast and leaves the button enabled.
     */
    private fun checkIfSameFundTransfer(cus_id: String, user_list_id: String, amount: String) {
        if (AppCommonMethods(this@FundTransferActivity).isNetworkAvailable()) {
            // Off until an answer or a new pick, so a double tap sends one transfer.
            findViewById<Button>(R.id.btnTransferFunds).isEnabled = false
            checkedAmount = amount
            AppApiCalls(this@FundTransferActivity, SAME_FUNDTRANSFER, this).checkIfSameFundTransfer(cus_id, user_list_id, amount)
        }else{
            Toast.makeText(this@FundTransferActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    private fun getUserId(cus_id: String) {

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this@FundTransferActivity).isNetworkAvailable()) {
            AppApiCalls(this@FundTransferActivity, GET_USER_ID, this).getUserId(cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            AppCommonMethods.onSNACK(
                findViewById(R.id.rl_main) as RelativeLayout,
                "No Internet Connection"
            )
        }
    }

    /**
     * Shows the progress bar; the GET_USERLIST branch hides it for either status, and the offline
     * path hides it at once.
     */
    private fun getUserList(dis_cus_id: String) {

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this@FundTransferActivity).isNetworkAvailable()) {
            AppApiCalls(this@FundTransferActivity, GET_USERLIST, this).getUserList(dis_cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            AppCommonMethods.onSNACK(
                findViewById(R.id.rl_main) as RelativeLayout,
                "No Internet Connection"
            )
        }
    }

    /**
     * Second step, reached only from the SAME_FUNDTRANSFER branch; dis_id is the sender and cus_id
     * the receiver. The FUND_TRANSFER branch hides the progress bar.
     */
    private fun fundTransfer(dis_id: String, cus_id: String, amount_string: String) {

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this@FundTransferActivity).isNetworkAvailable()) {
            AppApiCalls(this@FundTransferActivity, FUND_TRANSFER, this).fundTransferApi(
                dis_id,
                cus_id,
                amount_string
            )
        }else{
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this@FundTransferActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Example: the user picks customer "c" and enters "500". The check reply has status "false",
     * so fundTransfer(sender, "c", "500") runs. A FUND_TRANSFER reply with status "true" then
     * shows its result text in the success dialog. A null flag matches no branch.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {

        if (flag.equals(GET_USERLIST)){
            Log.e("GET_USERLIST",result)
            val json = AppCommonMethods.parseResponse(result)

            val status = json.optString("status")
            Log.e("status", status)

            // contains rather than equals, so any status text holding "true" counts as success.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val jResults = json.getJSONArray("result")
                // Each array entry is mapped by Gson onto UserListModel and appended; a second
                // load adds to the existing entries.
                for (i in 0 until jResults.length()) {
                    val obj = jResults.getJSONObject(i)
                    Log.e("cus_id ", obj.getString("cus_id"))
                    val user = Gson().fromJson(
                        obj.toString(),
                        UserListModel::class.java
                    )
                    userListModelArrayList.add(user)
                }
            }  else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }

        if (flag.equals(SAME_FUNDTRANSFER)){
            Log.e("SAME_FUNDTRANSFER",result)
            val json = AppCommonMethods.parseResponse(result)
            val status = json.optString("status", "true")
            Log.e("status", status)
            // Here "true" means a matching transfer already exists. The server's message is shown
            // and no transfer is sent. A result without a status counts as "true".
            if (status.contains("true")) {
                // The "Transfer failed" text appears only when the reply has no result; the failed
                // dialog also turns the button back on.
                val result = json.optString("result", "Transfer failed")

                showFailedTransferDialog(result)

            }else{
                // The amount that was checked is sent, not what the field holds now.
                fundTransfer(userModel.cus_id, user_id, checkedAmount)
            }
        }


        if (flag.equals(FUND_TRANSFER)) {
            Log.e("FUND_TRANSFER", result)
            // The progress bar is hidden before parsing, so it is gone whichever dialog follows.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            val json = AppCommonMethods.parseResponse(result)
            val status = json.optString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // A successful reply must carry a result string, since getString throws when it is
                // missing.
                val result = json.getString("result")

                showSuccessTransferDialog(result)
            } else {
                val result = json.optString("result", "Transfer failed")
                showFailedTransferDialog(result)
            }
        }
    }

    /**
     * Each opening builds a new adapter and dialog over the shared list and stores the dialog for
     * onClickAtOKButton to dismiss.
     */
    private fun ShowBottomSheetUserList() {
        val dialogView = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)

        dialogView.findViewById<RecyclerView>(R.id.rvspinner).layoutManager =
            LinearLayoutManager(this@FundTransferActivity)
        userListAdapter = UserListAdapter(
            dialogView.findViewById<RecyclerView>(R.id.rvspinner).context,
            userListModelArrayList,
            this@FundTransferActivity
        )
        dialogView.findViewById<RecyclerView>(R.id.rvspinner).adapter = userListAdapter

        bottomSheetDialogUsers = BottomSheetDialog(this@FundTransferActivity, R.style.SheetDialog)
        bottomSheetDialogUsers!!.setContentView(dialogView)
        val parent = dialogView.getParent() as View
        val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(parent)
        // The peek height is in pixels, so the visible part differs between screen densities.
        bottomSheetBehavior.setPeekHeight(800)
        bottomSheetDialogUsers!!.show()
    }

    /**
     * Not cancelable, so OK is the way out. Clearing the name makes the next transfer tap fail the
     * "Please Select Customer" check until a new pick.
     */
    private fun showSuccessTransferDialog(response: String) {
        val builder = AlertDialog.Builder(this@FundTransferActivity)
        builder.setTitle("Request Status")
        builder.setMessage(response)
            .setCancelable(false)
        builder.setPositiveButton(
            "OK"
        ) { dialog, which ->
            (findViewById(R.id.tvUserBalance) as TextView).text = ""
            (findViewById(R.id.tvCustomerName) as TextView).text = ""
            (findViewById(R.id.etTransferFundsAmount) as EditText).setText("")
            dialog.cancel()
        }

        val alert = builder.create()
        alert.show()
    }

    private fun showFailedTransferDialog(response: String) {
        // The button is re-enabled before the dialog shows, so a failed check or transfer can be
        // retried.
        findViewById<Button>(R.id.btnTransferFunds).isEnabled = true
        val builder = AlertDialog.Builder(this@FundTransferActivity)
        builder.setTitle("Attention!")
        builder.setMessage(response)
            .setCancelable(true)
        builder.setPositiveButton(
            "OK"
        ) { dialog, which ->
            (findViewById(R.id.tvUserBalance) as TextView).text = ""
            (findViewById(R.id.tvCustomerName) as TextView).text = ""
            (findViewById(R.id.etTransferFundsAmount) as EditText).setText("")
            dialog.cancel()
        }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Adapter callback for a pick; null is ignored. Setting user_id here and re-enabling the
     * button ends the lock taken in checkIfSameFundTransfer. The sheet dialog exists because a
     * pick can only come from a sheet this activity opened.
     */
    override fun onClickAtOKButton(user: UserListModel?) {
        if (user != null) {
            findViewById<TextView>(R.id.tvCustomerName).text = user.cus_name
            findViewById<TextView>(R.id.tvUserBalance).text = user.clbal
            user_id = user.cus_id
            findViewById<Button>(R.id.btnTransferFunds).isEnabled = true
            bottomSheetDialogUsers!!.dismiss()
        }
    }

}

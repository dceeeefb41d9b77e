/*
 * Serializable, so a customer row can travel as an Intent extra.
 */
package com.obrirel.pocketpro.models

import java.io.Serializable

class UserListModel(var cus_id: String = "", var cus_name: String = "", var clbal: String = "") : Serializable

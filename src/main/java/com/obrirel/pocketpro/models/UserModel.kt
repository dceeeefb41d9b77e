/*
 * Holds only a user's cus_id, empty by default.
 */
package com.obrirel.pocketpro.models

class UserModel(var cus_id: String = "")

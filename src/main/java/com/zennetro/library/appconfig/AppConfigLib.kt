/*
 * Keeps a database URL path in private shared preferences with a built-in default, and fetches ad
 * and version configuration through a new AsyncTaskProvider per request. Each fetch attaches its
 * provider, passes the result or failure on to the caller's callback, and detaches the provider
 * only after that callback returns.
 */
package com.zennetro.library.appconfig

import android.content.Context

import com.zennetro.library.advertisement.dto.DTOAdConfig
import com.zennetro.library.advertisement.dto.DTOVersionConfig
import com.zennetro.library.advertisement.task.AsyncTaskProvider
import com.zennetro.library.firebaselib.FirebaseCallBack

class AppConfigLib {
	companion object {
		private val DEFAULT_FIREBASE_DATABASE_PATH = "https://app-config-database.example/"
		private val STORE = "STORE_com_zennetro_library_appconfig"
		private val KEY_FIREBASE_DATABASE_PATH = "KEY_FIREBASE_DATABASE_PATH"

		/**
		 * commit() writes synchronously before returning, so a later getFireBaseUrlPath call sees
		 * the new path.
		 */
		fun setFireBaseUrlPath(context: Context, path: String) {
			context.getSharedPreferences(STORE, Context.MODE_PRIVATE)
				.edit()
				.putString(KEY_FIREBASE_DATABASE_PATH, path)
				.commit()
		}

		fun getFireBaseUrlPath(context: Context): String {
			// The elvis fallback keeps the return type non-null even if getString yields null.
			return context.getSharedPreferences(STORE, Context.MODE_PRIVATE)
				.getString(KEY_FIREBASE_DATABASE_PATH, DEFAULT_FIREBASE_DATABASE_PATH) ?: DEFAULT_FIREBASE_DATABASE_PATH
		}

		fun fetchAdConfig(context: Context, asyncCallBack: FirebaseCallBack<DTOAdConfig>) {
			val provider = AsyncTaskProvider()
			// attachProvider runs before the fetch, and each callback branch calls detachProvider
			// exactly once.
			provider.attachProvider()
			provider.fetchAdConfig(context, object : FirebaseCallBack<DTOAdConfig> {
				override fun onFirebaseFailed(errorCode: Int, errorMessage: String) {
					asyncCallBack.onFirebaseFailed(errorCode, errorMessage)
					provider.detachProvider()
				}

				override fun onFirebaseSuccess(t: DTOAdConfig?) {
					asyncCallBack.onFirebaseSuccess(t)
					provider.detachProvider()
				}
			})
		}

		fun fetchVersionConfig(context: Context, asyncCallBack: FirebaseCallBack<DTOVersionConfig>) {
			val provider = AsyncTaskProvider()
			provider.attachProvider()
			// Same attach, forward, detach sequence as fetchAdConfig, typed for version
			// configuration.
			provider.fetchVersionConfig(context, object : FirebaseCallBack<DTOVersionConfig> {
				override fun onFirebaseFailed(errorCode: Int, errorMessage: String) {
					asyncCallBack.onFirebaseFailed(errorCode, errorMessage)
					provider.detachProvider()
				}

				override fun onFirebaseSuccess(t: DTOVersionConfig?) {
					asyncCallBack.onFirebaseSuccess(t)
					provider.detachProvider()
				}
			})
		}

	}
}

package cz.ixvotor.hronovskolive.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import cz.ixvotor.hronovskolive.data.Topic

import kotlinx.coroutines.CoroutineScope

/**
 * Creates a topic through the API and reloads the topic list;
 * any failure is shown as an error toast.
 */
suspend fun createTopicAndReload(
    state: AppState,
    title: String,
    content: String,
    imageUrl: String?,
    context: Context,
    scope: CoroutineScope,
    items: MutableState<List<Topic>?>,
    error: MutableState<Boolean>
): Boolean {
    // If topicsCreate throws, the reload is skipped and the exception becomes a toast rather than
    // reaching the caller, which gets false.
    return try {
        state.api.topicsCreate(title, content, imageUrl)
        reloadDiskuzeScreen(scope, state, items, error)
        true
    } catch (e: Exception) {
        postErrorToast(context, e)
        false
    }
}

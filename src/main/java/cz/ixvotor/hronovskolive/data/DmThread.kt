package cz.ixvotor.hronovskolive.data

// The conversation partner and the messages exchanged with them.
data class DmThread(val user: Author, val messages: List<DmMessage>)

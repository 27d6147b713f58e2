package com.telmelio.babycare.amazon;

/**
 * The cloud user of the app's earlier cloud service. CloudBackupAndRestoreActivity still keeps a
 * field of this type but never sets or reads it; the user pool of AppHelper has taken its place.
 */
public class TelerikUser {
}

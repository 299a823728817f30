package com.tellevel.mobile.evidence_uploader.internal.models

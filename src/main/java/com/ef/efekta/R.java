package com.ef.efekta;

public final class R {
}

package com.lorsatia.tbird;

public final class R
{
}

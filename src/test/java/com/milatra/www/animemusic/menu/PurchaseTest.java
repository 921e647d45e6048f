package com.milatra.www.animemusic.menu; class PurchaseTest {}

// Stand-in for the PDF SDK's internal type j_2: the host of the immersive mode helper l_2.
package com.pspdfkit.internal.ui;

public interface j_2 {
}
